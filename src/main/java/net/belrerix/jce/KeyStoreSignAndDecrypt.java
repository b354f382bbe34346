/*
 * Signs data and decrypts RSA ciphertext with private keys from a keystore that the constructor
 * opens once. Each operation parses the caller's certificate wrapper into a JCA X509Certificate,
 * fetches the matching private key with the one stored key password, and maps the signature OID to
 * a JCA algorithm name. Signing runs either in a single call or as init, then update, then sign().
 * All of these share the one Signature field, so a single-call sign replaces any streaming
 * signature still in progress.
 */
package net.belrerix.jce;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import net.belrerix.secuInter.Algorithm;
import net.belrerix.secuInter.PrivKeyDecryptable;
import net.belrerix.secuInter.SignFailException;
import net.belrerix.secuInter.Signable;
import net.belrerix.secuInter.X509PubKeyCertificate;

public class KeyStoreSignAndDecrypt implements PrivKeyDecryptable,Signable{

	SimpleKeyStore keystore = new SimpleKeyStore();
	/**
	 * Key password used for every private-key lookup, so one password must unlock every key this
	 * instance signs or decrypts with.
	 */
	String pwd;
	
	/**
	 * Set by init and by the single-call sign. It is null before either runs and after a failed
	 * update.
	 */
	Signature sign;
	
	public KeyStoreSignAndDecrypt(String filename,String storepass,String privkeypwd) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		
		// A null store password and an empty one both reach open as null.
		if(storepass==null||storepass.length()==0)
			keystore.open(filename, null);
		else 
			keystore.open(filename, storepass);
		
		this.pwd = privkeypwd;
	}
	
	/**
	 * Returns the JCA signature name for a signature OID, or null for an unmapped one, which both
	 * callers treat as an unsupported algorithm. Only SSLRSASign is matched without regard to
	 * case.
	 */
	private String ToJCEAlgo(String oid){
		if(oid.equals("1.2.840.113549.1.1.2"))
			return "MD2withRSA";
		
		if(oid.equals("1.2.840.113549.1.1.4"))
			return "MD5withRSA";
		
		if(oid.equals("1.2.840.113549.1.1.5"))
			return "SHA1withRSA";
		
		if(oid.equals("1.2.840.113549.1.1.14"))
			return "SHA224withRSA";
				
		if(oid.equals("1.2.840.113549.1.1.11"))
			return "SHA256withRSA";
		
		if(oid.equals("1.2.840.113549.1.1.12"))
			return "SHA384withRSA";
		
		if(oid.equals("1.2.840.113549.1.1.13"))
			return "SHA512withRSA";
		
		if(oid.equalsIgnoreCase("SSLRSASign"))
			return "MD5andSHA1withRSA";

		if(oid.equals("1.2.840.10040.4.3"))
			return "SHA1withDSA";
		
		if(oid.equals("1.2.840.10045.4.1"))
			return "SHA1withECDSA";
		
		return null;
	}

	public byte[] decrypt(X509PubKeyCertificate cert, Algorithm algo,byte[] ciper) {
		
		try{
			// Only algorithm ID 1.2.840.113549.1.1.1 is decrypted. Every failure returns null,
			// whether the algorithm is wrong, the key is missing or the padding is bad, so callers
			// cannot tell these causes apart.
			if(!algo.getId().equals("1.2.840.113549.1.1.1"))
				return null;
			
			PrivateKey key = this.getPrivate(cert);
			if(key==null)
				return null;
			
			// With PKCS#1 v1.5 padding in a single RSA block, input longer than the key's modulus
			// fails and yields null.
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			c.init(Cipher.DECRYPT_MODE, key);
			
			return c.doFinal(ciper);
			
		}
		catch(Exception e){
			return null;
		}
	}

	private PrivateKey getPrivate(X509PubKeyCertificate cert) {
		
		try{
			// The wrapper's encoded bytes are parsed by the standard factory so the keystore can
			// be queried with an X509Certificate. Any parse or lookup failure gives null.
			ByteArrayInputStream bIn = new ByteArrayInputStream(cert.getEncodeValue());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate x509= (X509Certificate) cf.generateCertificate(bIn);
			
			return (PrivateKey)keystore.getPrivateKey(x509, pwd);
		}
		catch(Exception e){
			return null;
		}
		
	}

	public boolean init(X509PubKeyCertificate cert, Algorithm algo) {
		
		try{
			PrivateKey key = this.getPrivate(cert);
			if(key==null)
				return false;
			
			// On success the Signature is initialised with the key and ready for update and
			// sign().
			String jcealgo = ToJCEAlgo(algo.getId());
			if(jcealgo==null)
				return false;
			
			sign = Signature.getInstance(jcealgo);
			sign.initSign(key);
			return true;
		}
		catch(Exception e){
			return false;
		}
	}

	public byte[] sign(X509PubKeyCertificate cert, Algorithm algo, byte[] data)
			throws SignFailException {

		try{
			
			// Failures map to codes: 2 means key not found, 3 means unsupported algorithm, 4 means
			// bad key and 1 means signing failed.
			PrivateKey key = this.getPrivate(cert);
			if(key==null)
				throw new SignFailException(2,"private key not found");
			
			String jcealgo = ToJCEAlgo(algo.getId());
			if(jcealgo==null)
				throw new SignFailException(3,"unsupported algorithm");
			
			// Overwrites the shared Signature, discarding any init and update sequence in
			// progress.
			sign = Signature.getInstance(jcealgo);
			sign.initSign(key);
			sign.update(data,0,data.length);
			return sign.sign();

		}
		catch(InvalidKeyException e){
			throw new SignFailException(4,"bad key");
		}		
		catch(SignatureException e){
			throw new SignFailException(1,"sign fail");
		}
		catch(NoSuchAlgorithmException e){
			throw new SignFailException(3,"unsupported algorithm");
		}
		
	}


	public byte[] sign() throws SignFailException {
		try{
			// Any failure becomes code 1, including sign still being null because init never
			// succeeded or update failed.
			return sign.sign();
		}
		catch(Exception e){
			throw new SignFailException(1,"sign fail");	
		}
	}


	public void update(byte[] data, int off, int length) {
		try{
			// Failures, including a call before init, drop the signature in progress, so they show
			// up when sign() fails.
			sign.update(data,off,length);
		
		}
		catch(Exception e){	
			sign = null;
		}
	}
}
