/*
 * Declares decryption of data with the private key matching a certificate.
 */
package net.belrerix.secuInter;

/**
 * 证书中的私钥解密接口
 * 
 */
public interface PrivKeyDecryptable {
	byte[] decrypt(X509PubKeyCertificate cert, Algorithm al, byte[] data);
}
