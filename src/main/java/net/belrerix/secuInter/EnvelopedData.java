/*
 * Wraps PKCS#7 enveloped data: decrypt parses an envelope and opens it with the key store, and
 * encrypt seals plaintext to the certificate stored under an alias. Both methods open a new
 * SimpleKeyStore on every call. Both print a message and return null on any exception, so callers
 * must check for null.
 */
package net.belrerix.secuInter;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;

import net.belrerix.jce.SimplePKCS7EnvelopedData;

public class EnvelopedData {
	public byte[] decrypt(byte[] data) {
		ByteArrayInputStream baIn = new ByteArrayInputStream(data);
		try {
			SimplePKCS7EnvelopedData env = new SimplePKCS7EnvelopedData(
                    baIn);
			SimpleKeyStore keyStore = new SimpleKeyStore();
			keyStore.open();
			// The envelope is opened with the key store's own password, turned into a String.
			String storepassword = new String(keyStore.getStorePassword());
			return env.decrypt(keyStore, storepassword);
		} catch (Exception e) {
			System.out.println("err in decrypt!!!!!");
			return null;
		}

	}

	public byte[] encrypt(byte[] data, String alias, int encryptMode) {

		// Modes outside 1 to 5, including 6, 7 and any other value, leave the algorithm as
		// UNKNOWNALGORITHM; for example mode 4 selects DES.
		int encryptionAlgorithm = SimplePKCS7EnvelopedData.UNKNOWNALGORITHM;

		// map the caller's mode to the envelope's algorithm code; mode 6 keeps the default
		if (encryptMode == 1) {
			encryptionAlgorithm = SimplePKCS7EnvelopedData.RC2_40bits;
		} else if (encryptMode == 2) {
			encryptionAlgorithm = SimplePKCS7EnvelopedData.RC2;
		} else if (encryptMode == 3) {
			encryptionAlgorithm = SimplePKCS7EnvelopedData.RC4;
		} else if (encryptMode == 4) {
			encryptionAlgorithm = SimplePKCS7EnvelopedData.DES;
		} else if (encryptMode == 5) {
			encryptionAlgorithm = SimplePKCS7EnvelopedData.DESede;
		} else if (encryptMode != 6 && encryptMode == 7) {
			encryptionAlgorithm = SimplePKCS7EnvelopedData.UNKNOWNALGORITHM;
		}

		try {
			SimpleKeyStore keystore = new SimpleKeyStore();
			keystore.open();
			X509Certificate cert = (X509Certificate) keystore
					.getCertificate(alias);
			SimplePKCS7EnvelopedData env = new SimplePKCS7EnvelopedData();
			env.setEncryptionAlgorithm(encryptionAlgorithm);
			env.addCertficate(cert);
			env.setPlaintext(data);
			byte[] encryptedBytes = env.encrypt();
			// An empty encryption result is reported as null, the same as an exception.
			if (encryptedBytes.length == 0) {
				return null;
			} else {
				return encryptedBytes;
			}
		} catch (Exception ex) {
			System.out.println("非法加密");
			return null;
		}
	}

}
