/*
 * Wraps PKCS#7 signing and verification around a local key store. Each sign method opens a
 * SimpleKeyStore and loads the certificate and chain stored under the entry name. It builds a
 * signer info with the chosen digest, signs the content with the store's password and closes the
 * store. The two timestamp variants differ only in the final signing call, which receives the
 * given URL. Verification either reports whether a blob's signature checks or, in the static form,
 * also compares its embedded content and reports the first signer's details. Each sign method
 * builds a fresh SimplePKCS7SignedData instead of using this object, and no failure propagates.
 */
package net.belrerix.secuInter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import net.belrerix.jce.SimplePKCS7SignedData;
import net.belrerix.jce.SimplePKCS7SignerInfo;

public class SignedData extends SimplePKCS7SignedData {

	public SignedData(InputStream in) {
		super(in);
	}

	public SignedData() {
		super();
	}

	/**
	 * iHashAlgID selects the digest: 1 gives the SHA-1 OID, 2 the MD5 OID, and any other value the
	 * MD2 OID.
	 */
	public byte[] sign(byte[] data, String entryname, int iHashAlgID) {
		String str_iHashAlgID = "1.3.14.3.2.26";
		byte[] signed = null;
		try {
			if (iHashAlgID == 1) {
				str_iHashAlgID = "1.3.14.3.2.26";
			} else if (iHashAlgID == 2) {
				str_iHashAlgID = "1.2.840.113549.2.5";
			} else {
				str_iHashAlgID = "1.2.840.113549.2.2";
			}
			SimpleKeyStore s = new SimpleKeyStore();
			s.open();
			X509Certificate signcer = (X509Certificate) s
					.getCertificate(entryname);
			Certificate[] signcerChain = s.getCertificateChain(entryname);
			String pwd = new String(s.getStorePassword());
			SimplePKCS7SignerInfo SI = new SimplePKCS7SignerInfo();
			SI.setCertificate(signcer);
			SI.setDigestAlgorithm(str_iHashAlgID);

			SimplePKCS7SignedData SD = new SimplePKCS7SignedData();
			SD.addCertficates(signcerChain);
			SD.setContent(data);
			signed = SD.sign(SI, s, pwd);
			s.close();

			return signed;
		} catch (NoSuchAlgorithmException e) {
			System.out.println("非法摘要算法");
			return null;
		} catch (Exception e) {
			System.out.println("other err in sign!");
			return null;
		}

	}

	/**
	 * Same flow as sign, with the same digest mapping, but the final call also receives tsaURL.
	 */
	public byte[] signWithMSTSATimeStamp(URL tsaURL, byte[] data,
			String entryname, int iHashAlgID) {
		String str_iHashAlgID = "1.3.14.3.2.26";
		byte[] resp = null;
		try {
			if (iHashAlgID == 1) {
				str_iHashAlgID = "1.3.14.3.2.26";
			} else if (iHashAlgID == 2) {
				str_iHashAlgID = "1.2.840.113549.2.5";
			} else {
				str_iHashAlgID = "1.2.840.113549.2.2";
			}
			SimpleKeyStore s = new SimpleKeyStore();
			s.open();
			X509Certificate signcer = (X509Certificate) s
					.getCertificate(entryname);
			Certificate[] signcerChain = s.getCertificateChain(entryname);
			String pwd = new String(s.getStorePassword());
			SimplePKCS7SignerInfo SI = new SimplePKCS7SignerInfo();
			SI.setCertificate(signcer);
			SI.setDigestAlgorithm(str_iHashAlgID);

			SimplePKCS7SignedData SD = new SimplePKCS7SignedData();
			SD.addCertficates(signcerChain);
			SD.setContent(data);
			resp = SD.signWithMSTSATimeStamp(tsaURL, SI, s, pwd);
			s.close();

			return resp;
		} catch (NoSuchAlgorithmException e) {
			System.out.println("非法摘要算法");
			return null;
		} catch (Exception e) {
			System.out.println("other err in sign!");
			return null;
		}

	}

/**
 * Same flow again, ending in the PKIX timestamp call; for general errors it prints the exception's
 * message instead of a fixed text.
 */
public byte[] signWithPKIXTSATimeStamp(URL tsaURL,byte[] data,String entryname,int iHashAlgID)
	{
		String str_iHashAlgID="1.3.14.3.2.26";
		byte[] resp=null;
		try{
			if (iHashAlgID==1)
				str_iHashAlgID="1.3.14.3.2.26";
			else if (iHashAlgID==2)
				str_iHashAlgID="1.2.840.113549.2.5";
			else
				str_iHashAlgID="1.2.840.113549.2.2";

			SimpleKeyStore s=new SimpleKeyStore();
			s.open();
			X509Certificate signcer=(X509Certificate)s.getCertificate(entryname);		
			Certificate[] signcerChain = s.getCertificateChain(entryname);
			String pwd=new String(s.getStorePassword());
			SimplePKCS7SignerInfo SI =new SimplePKCS7SignerInfo();
			SI.setCertificate(signcer);
			SI.setDigestAlgorithm(str_iHashAlgID);

			SimplePKCS7SignedData SD=new SimplePKCS7SignedData();
			SD.addCertficates(signcerChain);
			SD.setContent(data);
			resp=SD.signWithPKIXTSATimeStamp(tsaURL,null,SI,s,pwd);
			s.close();

			return resp;
		}catch (NoSuchAlgorithmException e){
			System.out.println("非法摘要算法");
			return null;
		}catch(Exception e){
			System.out.println(e.getMessage());
			return null;
		}

	}


	/**
	 * Returns five strings. The status is "0" when the signature verifies and the embedded content
	 * equals content byte for byte, else "-1". The others are the first signer's subject DN,
	 * issuer DN, decimal serial number and GMT timestamp, which is empty when absent. On any
	 * failure or exception, the four detail fields are empty.
	 */
	public static String[] verify(byte[] content, byte[] SignData) {
		String[] result = new String[5];
		result[0] = "0";
		result[1] = "subject";
		result[2] = "issuer";
		result[3] = "serialnum";
		result[4] = "Time";
		ByteArrayInputStream baIn = new ByteArrayInputStream(SignData);
		try {
			SimplePKCS7SignedData sd = new SimplePKCS7SignedData(baIn);
			if (sd.verify()) {
				if (Arrays.equals(content, sd.getContent())) {
					result[0] = "0";
					SimplePKCS7SignerInfo[] signers = sd
							.getSimplePKCS7SignerInfos();
					// Only the first signer is reported, even if there are several.
					X509Certificate cert = signers[0].getCertificate();
					result[1] = cert.getSubjectDN().toString();
					result[2] = cert.getIssuerDN().toString();
					result[3] = cert.getSerialNumber().toString();
					if (signers[0].getTSATimeStamp() != null) {
						result[4] = signers[0].getTSATimeStamp().toGMTString();
					} else {
						result[4] = "";
					}
				} else {
					result[0] = "-1";
					result[1] = "";
					result[2] = "";
					result[3] = "";
					result[4] = "";
				}
			} else {
				result[0] = "-1";
				result[1] = "";
				result[2] = "";
				result[3] = "";
				result[4] = "";
			}
		} catch (Exception e) {
			result[0] = "-1";
			result[1] = "";
			result[2] = "";
			result[3] = "";
			result[4] = "";

		}
		return result;
	}

	/**
	 * Checks only the signature inside signeddata, not any external content; an exception prints a
	 * stack trace and yields false.
	 */
	public boolean verify(byte[] signeddata) {
		try {

			ByteArrayInputStream in = new ByteArrayInputStream(signeddata);
			SimplePKCS7SignedData sd = new SimplePKCS7SignedData(in);

			return sd.verify();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
}
