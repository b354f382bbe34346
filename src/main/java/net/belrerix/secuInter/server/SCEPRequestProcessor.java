/*
 * Parses and checks an SCEP request received by the CA. A constructor decodes DER bytes (or Base64
 * text) into a ContentInfo holding SignedData. It then reads the senderNonce, transId and
 * messageType signed attributes, picks the signer's certificate from the embedded ones and
 * verifies the signature over the signed content. Next it unwraps the inner EnvelopedData with the
 * CA certificate and the supplied decryptor, and parses the decrypted body according to the
 * message type. Results are stored in instance fields during construction and read back through
 * the getters; any failure throws SCEPReqProcException carrying the header values read up to that
 * point.
 */
package net.belrerix.secuInter.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1OutputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.BadEncodeException;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERPrintableString;
import net.belrerix.asn1.cms.Attribute;
import net.belrerix.asn1.cms.CertificateChoices;
import net.belrerix.asn1.cms.CertificateSet;
import net.belrerix.asn1.cms.ContentInfo;
import net.belrerix.asn1.cms.ESSCertID;
import net.belrerix.asn1.cms.EnvelopedData;
import net.belrerix.asn1.cms.IssuerAndSerialNumber;
import net.belrerix.asn1.cms.KeyTransRecipientInfo;
import net.belrerix.asn1.cms.RecipientInfo;
import net.belrerix.asn1.cms.SignedData;
import net.belrerix.asn1.cms.SignerInfo;
import net.belrerix.asn1.cms.SigningCertificate;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.asn1.x509.DssSigValue;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.RSAPublicKeyStructure;
import net.belrerix.asn1.x509.SubjectPublicKeyInfo;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.crypto.BlockCipher;
import net.belrerix.crypto.BufferedBlockCipher;
import net.belrerix.crypto.Digest;
import net.belrerix.crypto.digests.MD2Digest;
import net.belrerix.crypto.digests.MD5Digest;
import net.belrerix.crypto.digests.SHA1Digest;
import net.belrerix.crypto.digests.SHA224Digest;
import net.belrerix.crypto.digests.SHA256Digest;
import net.belrerix.crypto.digests.SHA384Digest;
import net.belrerix.crypto.digests.SHA512Digest;
import net.belrerix.crypto.engines.AESEngine;
import net.belrerix.crypto.engines.DESEngine;
import net.belrerix.crypto.engines.DESedeEngine;
import net.belrerix.crypto.engines.RSAEngine;
import net.belrerix.crypto.modes.CBCBlockCipher;
import net.belrerix.crypto.paddings.PaddedBufferedBlockCipher;
import net.belrerix.crypto.params.DSAParameters;
import net.belrerix.crypto.params.DSAPublicKeyParameters;
import net.belrerix.crypto.params.KeyParameter;
import net.belrerix.crypto.params.ParametersWithIV;
import net.belrerix.crypto.params.RSAKeyParameters;
import net.belrerix.crypto.signers.DSASigner;
import net.belrerix.crypto.signers.RSASigner;
import net.belrerix.secuInter.Algorithm;
import net.belrerix.secuInter.AlgorithmParameter;
import net.belrerix.secuInter.BadAlgorithmException;
import net.belrerix.secuInter.MessageDigest;
import net.belrerix.secuInter.PrivKeyDecryptable;
import net.belrerix.secuInter.X509PubKeyCertificate;
import net.belrerix.secuInter.parameter.DSSParameter;
import net.belrerix.util.encoders.Base64;

/**
	SCEP request processor class.
*/
public class SCEPRequestProcessor{

	/**
	 * Decimal value of the messageType signed attribute; it stays at the int default when the
	 * attribute is absent, and it selects which body parser decodemessagebody runs.
	 */
	private int					messageType;
	private SCEPPKCS10			certreq;
	private SCEPPKCSGetCert		pkcsGetCert;
	private SCEPPKCSGetCertInitial		pkcsGetCertInitial;
	private SCEPPKCSGetCRL		pkcsGetCRL;
	/**
	 * Non-empty string from the transId attribute; it is null until that attribute is read, so
	 * exceptions raised earlier carry null.
	 */
	private String				transactionID;
	/**
	 * Non-empty octets of the senderNonce attribute, passed into every SCEPReqProcException built
	 * by ThrowSCEPReqProcException.
	 */
	private byte[]				senderNonce;
	/**
	 * Digest algorithm named in the signer info; it is set only after the attribute loop, so
	 * exceptions raised while reading attributes carry null here.
	 */
	private Algorithm			hashAlgo;
	/**
	 * Content-encryption algorithm of the envelope, set only after a recipient entry has matched
	 * the CA certificate and its key has unwrapped.
	 */
	private Algorithm			encAlgo;
	/**
	 * Certificate chosen by getSignCert; the request signature is checked against its public key.
	 */
	private X509PubKeyCertificate		signCert;
	/**
	 * Result of getEncCert, which falls back to signCert when no separate encryption certificate
	 * is found.
	 */
	private X509PubKeyCertificate		encCert;

	
	/**
	 * Tells whether a recipient entry is addressed to the given certificate. Only recipient type
	 * -1, read through getKeyTransRecipientInfo, can match; within it, identifier type -1 is
	 * compared by issuer and serial number and any other identifier by subject key id.
	 */
	private boolean IsEncCertMatch(RecipientInfo recip,X509PubKeyCertificate cert)
	{
		if(recip.getType()!=-1)
			return false;

		KeyTransRecipientInfo info=recip.getKeyTransRecipientInfo();
		if(info.getRecipientIdentifier().getType()==-1)
		{
			// Builds the certificate's issuer-and-serial pair so that equals can compare it
			// structurally with the pair in the recipient identifier.
			IssuerAndSerialNumber certIssuerAndSerialNumber=new IssuerAndSerialNumber(cert.getX509CertificateStructure().getIssuer(),cert.getSerialNumber());
			IssuerAndSerialNumber recipientIssuerAndSerialNumber=info.getRecipientIdentifier().getIssuerAndSerialNumber();
			return certIssuerAndSerialNumber.equals(recipientIssuerAndSerialNumber);
		}
		else 
		{
			byte[] skid;
			try{
				// A certificate whose subject key id cannot be read cannot match a key-id
				// recipient, so the exception becomes false.
				skid=cert.getSubjectKeyId();
			}catch(Exception ex){
				return false;
			}
			return Arrays.equals(skid,info.getRecipientIdentifier().getSubjectKeyIdentifier().getOctets());
		}



	}
	/**
	 * Always throws. Callers use it as a plain statement, so the code after a guarded call runs
	 * only when the guard passed. The exception carries the header fields as they stand at the
	 * moment of failure.
	 */
	private void ThrowSCEPReqProcException(int reason,String msg) throws SCEPReqProcException
	{
		throw new SCEPReqProcException(reason,messageType,transactionID,senderNonce,hashAlgo,msg);
	}
	/**
	 * Parses the decrypted body into one of the four request fields, chosen by messageType; the
	 * other three stay null. An unknown type and a parser SCEPDecodeException both end in
	 * DECODEERROR.
	 */
	private void decodemessagebody(int messageType,byte[] plaintext) throws SCEPReqProcException
	{
		try{
			if(messageType==SCEPType.PKCSReq)
			{
				certreq=new SCEPPKCS10(new ByteArrayInputStream(plaintext));
			}else if(messageType==SCEPType.GetCertInitial)
			{
				pkcsGetCertInitial=new SCEPPKCSGetCertInitial(new ByteArrayInputStream(plaintext));
			}else if(messageType==SCEPType.GetCert)
			{
				pkcsGetCert=new SCEPPKCSGetCert(new ByteArrayInputStream(plaintext));
			}else if(messageType==SCEPType.GetCRL)
			{
				pkcsGetCRL=new SCEPPKCSGetCRL(new ByteArrayInputStream(plaintext));
			}else{
				ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"bad type:"+messageType);
			}
		}catch(SCEPDecodeException ex)
		{
			ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"decode error");
		}
	}
	/**
	 * Decrypts the envelope content with the cipher named by the OID. It returns null for an
	 * unknown OID, a key or IV of the wrong length, or any cipher or cast error; the IV is read
	 * from the algorithm parameters as an octet string.
	 */
	private byte[] decrypt(AlgorithmIdentifier contentEncryptionAlgorithm,byte[] key,byte[] ciphertext)
	{
			byte[] plaintext;
			String oid=contentEncryptionAlgorithm.getObjectId().getId();
			try{
				if(oid.equals("1.3.14.3.2.7"))//desCBC
				{
					// DES takes an 8-byte key and, because its block is 64 bits, an 8-byte IV.
					if(key.length!=8)
						return null;
					byte[] iv=((ASN1OctetString) contentEncryptionAlgorithm.getParameters()).getOctets();
					if(iv.length!=8)
						return null;
					ParametersWithIV param=new ParametersWithIV(new KeyParameter(key),iv);
					BlockCipher descbc=new CBCBlockCipher(new DESEngine());
					BufferedBlockCipher bc=new PaddedBufferedBlockCipher(descbc);
					bc.init(false,param);
					// Decryption never outputs more bytes than it takes in, so a buffer the length
					// of the ciphertext is enough.
					byte[] plaintext1=new byte[ciphertext.length];
					int templen = bc.processBytes(ciphertext, 0, ciphertext.length, plaintext1, 0);
					// doFinal removes the padding and returns the bytes it wrote, so the sum is
					// the true plaintext length.
					templen += bc.doFinal(plaintext1, templen);
					plaintext=new byte[templen];
					System.arraycopy(plaintext1, 0, plaintext, 0, templen);
					// The scratch buffer is zeroed once the trimmed copy exists, leaving the
					// plaintext only in the returned array.
					Arrays.fill(plaintext1, (byte)0);
					return plaintext;
				}






				if(oid.equals("1.2.840.113549.3.7"))//des3CBC
				{
					// Triple DES needs a 24-byte key; the IV is still 8 bytes because its block is
					// also 64 bits.
					if(key.length!=24)
						return null;
					byte[] iv=((ASN1OctetString) contentEncryptionAlgorithm.getParameters()).getOctets();
					if(iv.length!=8)
						return null;
					ParametersWithIV param=new ParametersWithIV(new KeyParameter(key),iv);
					BlockCipher des3cbc=new CBCBlockCipher(new DESedeEngine());
					BufferedBlockCipher bc=new PaddedBufferedBlockCipher(des3cbc);
					bc.init(false,param);
					byte[] plaintext1=new byte[ciphertext.length];
					int templen = bc.processBytes(ciphertext, 0, ciphertext.length, plaintext1, 0);
					templen += bc.doFinal(plaintext1, templen);
					plaintext=new byte[templen];
					System.arraycopy(plaintext1, 0, plaintext, 0, templen);
					Arrays.fill(plaintext1, (byte)0);
					return plaintext;
				}

				if(oid.equals("2.16.840.1.101.3.4.1.2"))//aes-128-cbc
				{
					// All AES branches use a 16-byte IV (one AES block); only the key length
					// differs: 16, 24 or 32 bytes for the 128, 192 and 256 variants.
					if(key.length!=16)
						return null;
					byte[] iv=((ASN1OctetString) contentEncryptionAlgorithm.getParameters()).getOctets();
					if(iv.length!=16)
						return null;
					ParametersWithIV param=new ParametersWithIV(new KeyParameter(key),iv);
					BlockCipher aescbc=new CBCBlockCipher(new AESEngine());
					BufferedBlockCipher bc=new PaddedBufferedBlockCipher(aescbc);
					bc.init(false,param);
					byte[] plaintext1=new byte[ciphertext.length];
					int templen = bc.processBytes(ciphertext, 0, ciphertext.length, plaintext1, 0);
					// Example: 32 ciphertext bytes whose last block carries 5 pad bytes give
					// templen 27 after doFinal.
					templen += bc.doFinal(plaintext1, templen);
					plaintext=new byte[templen];
					System.arraycopy(plaintext1, 0, plaintext, 0, templen);
					Arrays.fill(plaintext1, (byte)0);
					return plaintext;
				}


				if(oid.equals("2.16.840.1.101.3.4.1.22"))//aes-192-cbc
				{
					if(key.length!=24)
						return null;
					byte[] iv=((ASN1OctetString) contentEncryptionAlgorithm.getParameters()).getOctets();
					if(iv.length!=16)
						return null;
					ParametersWithIV param=new ParametersWithIV(new KeyParameter(key),iv);
					BlockCipher aescbc=new CBCBlockCipher(new AESEngine());
					BufferedBlockCipher bc=new PaddedBufferedBlockCipher(aescbc);
					bc.init(false,param);
					byte[] plaintext1=new byte[ciphertext.length];
					int templen = bc.processBytes(ciphertext, 0, ciphertext.length, plaintext1, 0);
					templen += bc.doFinal(plaintext1, templen);
					plaintext=new byte[templen];
					System.arraycopy(plaintext1, 0, plaintext, 0, templen);
					Arrays.fill(plaintext1, (byte)0);
					return plaintext;
				}

				if(oid.equals("2.16.840.1.101.3.4.1.42"))//aes-256-cbc
				{
					if(key.length!=32)
						return null;
					byte[] iv=((ASN1OctetString) contentEncryptionAlgorithm.getParameters()).getOctets();
					if(iv.length!=16)
						return null;
					ParametersWithIV param=new ParametersWithIV(new KeyParameter(key),iv);
					BlockCipher aescbc=new CBCBlockCipher(new AESEngine());
					BufferedBlockCipher bc=new PaddedBufferedBlockCipher(aescbc);
					bc.init(false,param);
					byte[] plaintext1=new byte[ciphertext.length];
					int templen = bc.processBytes(ciphertext, 0, ciphertext.length, plaintext1, 0);
					templen += bc.doFinal(plaintext1, templen);
					plaintext=new byte[templen];
					System.arraycopy(plaintext1, 0, plaintext, 0, templen);
					Arrays.fill(plaintext1, (byte)0);
					return plaintext;
				}

				// Any other content-encryption OID is unsupported.
				return null;
			}catch(Exception ex)
			{
				// Bad padding, a wrong key, or parameters that are not an octet string all arrive
				// here as null, which the caller reports as DECRYPTERROR.
				return null;
			}
	
	}
	/**
	 * Finds the recipient entry addressed to the CA certificate, unwraps the content key with the
	 * decryptor, decrypts the content and passes it to decodemessagebody. Only the first matching
	 * entry that holds an encrypted key is used; a failure there throws instead of trying later
	 * entries.
	 */
	private void decrypt(EnvelopedData env,int messageType,X509PubKeyCertificate cert,PrivKeyDecryptable decryptor) throws SCEPReqProcException
	{
		if(env.getEncryptedContentInfo().getEncryptedContent()==null)
			ThrowSCEPReqProcException(SCEPReqProcException.DECRYPTERROR,"not content to decrypt");

		AlgorithmIdentifier contentEncryptionAlgorithm=env.getEncryptedContentInfo().getContentEncryptionAlgorithm();
		RecipientInfo[] recip=env.getRecipientInfos().getRecipientInfo();
		for(int i=0;i<recip.length;i++)
		{
			if(IsEncCertMatch(recip[i],cert)==true)
			{
				// A matching entry without an encrypted key is skipped, so a later entry can still
				// match.
				if(recip[i].getKeyTransRecipientInfo().getEncryptedKey()==null)
					continue;

					// The key-unwrap algorithm comes from the CA certificate's public key
					// algorithm, not from the recipient entry.
					byte[] key=decryptor.decrypt(cert,new Algorithm(cert.getX509CertificateStructure().getSubjectPublicKeyInfo().getAlgorithmId().getObjectId().getId()),recip[i].getKeyTransRecipientInfo().getEncryptedKey().getOctets());
					if(key==null)
						ThrowSCEPReqProcException(SCEPReqProcException.DECRYPTERROR,"decrypt error");
					try{
						// Recorded before the content is decrypted, so it stays set even when
						// decryption then fails.
						encAlgo=new Algorithm(contentEncryptionAlgorithm);
					}catch(BadAlgorithmException ex)
					{
						ThrowSCEPReqProcException(SCEPReqProcException.DECRYPTERROR,"unsupport encrypt algorithm");
					}
					byte[] plaintext=decrypt(contentEncryptionAlgorithm,key,env.getEncryptedContentInfo().getEncryptedContent().getOctets());
					if(plaintext==null)
						ThrowSCEPReqProcException(SCEPReqProcException.DECRYPTERROR,"decrypt error");
					// The content key is wiped once the content has been decrypted.
					Arrays.fill(key,(byte) 0);
					decodemessagebody(messageType,plaintext);
					return;
			}
		}
		// Reached when no recipient entry both matched the certificate and carried an encrypted
		// key.
		ThrowSCEPReqProcException(SCEPReqProcException.DECRYPTERROR,"can not decrypt,cert mismatch");

	}
	/**
	 * Picks the certificate to return for encryption: first a certificate that isEncCertificate
	 * accepts, then the fallback described below.
	 */
	private X509PubKeyCertificate getEncCert(CertificateSet certset,SignerInfo signinfo,X509PubKeyCertificate signcert)
	{
		CertificateChoices[] certs=certset.getCert();
		for(int i=0;i<certs.length;i++)
		{
			if(isEncCertificate(certs[i],signinfo)==true)
				return new X509PubKeyCertificate(certs[i].getPublicKeyCert());
			else
				continue;
		}
		//Fallback: a keyEncipherment certificate with the same issuer and subject as the sign
		//certificate; otherwise the sign certificate itself is used
		for(int i=0;i<certs.length;i++)
		{
			// Only X.509 public key certificate choices are considered.
			if(certs[i].getType()!=CertificateChoices.PUBLICKEYCERT)
				continue;
			try{
				// A certificate whose key usage cannot be read is skipped, as is one without the
				// keyEncipherment bit.
				long ku=certs[i].getPublicKeyCert().GetKeyUsage();
				if((ku & X509PubKeyCertificate.keyEncipherment)==0)
					continue;
			}catch(Exception ex)
			{
				continue;
			}
			// Issuer and subject must both equal the sign certificate's. The first such
			// certificate wins, and that may be the sign certificate itself.
			if((certs[i].getPublicKeyCert().getIssuer().equals(signcert.getX509CertificateStructure().getIssuer()))
				&&certs[i].getPublicKeyCert().getSubject().equals(signcert.getX509CertificateStructure().getSubject()))
				return new X509PubKeyCertificate(certs[i].getPublicKeyCert());
		}
		return signcert;
	}
	/**
		Get message type of the request
		@return message type
	*/
	public int getMessageType()
	{
		return messageType;
	}
	/**
		Get a certificate request in PKCS#10CertificationRequest format.
		@return PKCS#10CertificationRequest
	*/
	public SCEPPKCS10 getPKCS10CertReq()
	{
		// Non-null only for PKCSReq messages.
		return certreq;
	}

	/**
		Get a CRL request in form of IssuerAndSerialNumber
		@return IssuerAndSerialNumber
	*/
	public SCEPPKCSGetCRL getPKCSGetCRL()
	{
		// Non-null only for GetCRL messages.
		return pkcsGetCRL;
	}

	/**
		Get a certificate request in form of SerialNumber
		@return SerialNumber
	*/
	public SCEPPKCSGetCert getPKCSGetCert()
	{
		// Non-null only for GetCert messages.
		return pkcsGetCert;
	}
	/**
		Get a certificate request in form of IssuerAndSubject
		@return IssuerAndSubject
	*/
	public SCEPPKCSGetCertInitial getPKCSGetCertInitial()
	{
		// Non-null only for GetCertInitial messages.
		return pkcsGetCertInitial;
	}

	/**
	 * Returns the first embedded certificate that isSignCertificate accepts for this signer info.
	 */
	private X509PubKeyCertificate getSignCert(CertificateSet certset,SignerInfo signinfo)
	{
		CertificateChoices[] certs=certset.getCert();
		for(int i=0;i<certs.length;i++)
		{
			if(isSignCertificate(certs[i],signinfo)==true)
				return new X509PubKeyCertificate(certs[i].getPublicKeyCert());
			else
				continue;
		}
		//no fallback: the request must include the sign certificate
		return null;
	}

	/**
		Get encryption algorithm used.
		@return encryption algorithm
	*/
	public Algorithm getencAlgo()
	{
		// Set on every processor whose constructor completed, because decryption returns only
		// after assigning it.
		return encAlgo;
	}
	/**
		Get encryption certificate extracted from the request.If the request include the
		certificate used for encryption,then the certificate will be return.Otherwise,
		this method will return the certificate used in signing the request.
		@return encryption certificate
	*/
	public X509PubKeyCertificate getencCert()
	{
		return encCert;
	}
	/**
		Get hash algorithm used in signing the request.
		@return hash algorithm
	*/
	public Algorithm gethashAlgo()
	{
		return hashAlgo;
	}
	/**
		Get sender nonce of the request.
		@return sender nonce
	*/
	public byte[] getsenderNonce()
	{
		return senderNonce;
	}
	/**
		Get sign certificate last used in signing the request
		@return sign certificate
	*/
	public X509PubKeyCertificate getsignCert()
	{
		// Non-null on a constructed processor, since a missing sign certificate throws BADCERTID.
		return signCert;
	}
	/**
		Get transaction id of the request.
		@return transaction id
	*/
	public String gettransactionID()
	{
		return transactionID;
	}
	/**
	 * Works through the SignedData in a fixed order. The header attributes come first so that
	 * later exceptions carry them, then the hash algorithm, the signed-content check and
	 * certificate selection. Signature verification follows, and the envelope is decrypted only
	 * after it passes. IllegalArgumentException from the ASN.1 structure constructors becomes
	 * DECODEERROR.
	 */
	private void init(SignedData sign,X509PubKeyCertificate cert,PrivKeyDecryptable decryptor) throws SCEPReqProcException
	{
		
		// Exactly one signer is accepted; zero or several give BADREQUEST.
		if(sign.getSignerInfos().size()!=1)
			ThrowSCEPReqProcException(SCEPReqProcException.BADREQUEST,"not only one signinfo");
		SignerInfo signinfo=sign.getSignerInfos().getSignerInfoArray()[0];
		Attribute[] attrs=signinfo.getAuthenticatedAttributes().getAttribute();
		for(int i=0;i<attrs.length;i++)
		{
			if(attrs[i].getAttrType().getId().equals("2.16.840.1.113733.1.9.5"))
			{//senderNonce
				// Each header attribute must hold exactly one value of the expected ASN.1 type,
				// and the nonce and transaction id must be non-empty; a repeated attribute
				// overwrites the earlier value.
				if(attrs[i].getAttrValues().size()!=1)
					ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"bad senderNonce");
				DEREncodable encodable=attrs[i].getAttrValues().getObjectAt(0);
				if(encodable instanceof ASN1OctetString==false)
					ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"bad senderNonce");
				senderNonce=((ASN1OctetString) encodable).getOctets();
				if(senderNonce.length==0)
					ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"bad senderNonce");
			}else if(attrs[i].getAttrType().getId().equals("2.16.840.1.113733.1.9.7"))
			{//transId
				if(attrs[i].getAttrValues().size()!=1)
					ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"bad transId");
				DEREncodable encodable=attrs[i].getAttrValues().getObjectAt(0);
				if(encodable instanceof DERPrintableString==false)
					ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"bad transId");
				try{
					transactionID=((DERPrintableString) encodable).getString();
					if(transactionID.length()==0)
						ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"bad transId");
				}catch(BadEncodeException ex)
				{
					ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"bad transId string");
				}
			}else if(attrs[i].getAttrType().getId().equals("2.16.840.1.113733.1.9.2"))
			{//message type
				if(attrs[i].getAttrValues().size()!=1)
					ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"bad messageType");
				DEREncodable encodable=attrs[i].getAttrValues().getObjectAt(0);
				if(encodable instanceof DERPrintableString==false)
					ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"bad messageType");
				try{
					String value=((DERPrintableString) encodable).getString();
					// The message type arrives as a printable string of decimal digits, for
					// example "19" parses to 19; non-numeric text throws and becomes DECODEERROR.
					messageType=Integer.parseInt(value);
				}catch(Exception ex)
				{
					ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"bad messageType");
				}
			}
		}
		// The signer's digest algorithm becomes hashAlgo, which is used both for verification and
		// in later exceptions.
		hashAlgo=new Algorithm(signinfo.getDigestAlgorithm().getObjectId().getId());
		// The signed content must have the CMS data content type; its octets are what the
		// signature covers.
		if(sign.getContentInfo().getContentType().getId().equals("1.2.840.113549.1.7.1")==false)
			ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"decode error");
		try{
			DEREncodable encodable=sign.getContentInfo().getContent();
			if(encodable==null||encodable instanceof ASN1OctetString==false)
				ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"decode error");
			// The octet string must itself wrap a DER sequence, which is parsed below as the inner
			// ContentInfo.
			DERObject obj=((ASN1OctetString) encodable).getInnerObject();
			if(obj==null||obj instanceof ASN1Sequence==false)
				ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"decode error");
			
			signCert=getSignCert(sign.getCertificates(),signinfo);
			if(signCert==null)
				ThrowSCEPReqProcException(SCEPReqProcException.BADCERTID,"no sign cert");
			encCert=getEncCert(sign.getCertificates(),signinfo,signCert);
			// The signature is checked over the raw octets of the signed content, with the outer
			// content type as the expected content-type attribute.
			if(!verify((((ASN1OctetString) encodable).getOctets()),hashAlgo,signinfo,signCert,sign.getContentInfo().getContentType().getId()))
				ThrowSCEPReqProcException(SCEPReqProcException.BADMESSAGECHECK,"verify fail");
			ContentInfo ci=new ContentInfo((ASN1Sequence) obj);
			// The inner ContentInfo must be enveloped data, the only structure decrypted here.
			if(!ci.getContentType().getId().equals("1.2.840.113549.1.7.3"))
				ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"decode error");
			encodable=ci.getContent();
			if(encodable==null||encodable instanceof ASN1Sequence==false)
				ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"decode error");
			EnvelopedData env=new EnvelopedData((ASN1Sequence) encodable);
			// messageType from the header decides how the decrypted body is parsed.
			decrypt(env,messageType,cert,decryptor);
			
		}catch(IllegalArgumentException ex)
		{
			ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"decode error");
		}
	
	}
	/**
	 * Reads one ASN.1 object from the stream, requires it to be a signed-data ContentInfo wrapping
	 * a sequence, and passes the resulting SignedData on.
	 */
	private void init(InputStream in,X509PubKeyCertificate cert,PrivKeyDecryptable decryptor) throws SCEPReqProcException
	{
		try{
			ASN1InputStream asnIn=new ASN1InputStream(in);
			DERObject obj=asnIn.readObject();
			if(obj instanceof ASN1Sequence==false)
				ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"Decode Error");
			ContentInfo ci=new ContentInfo((ASN1Sequence)obj);
			if(ci.getContentType().getId().equals("1.2.840.113549.1.7.2")==false)
				ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"Decode Error");
			DEREncodable encodable=ci.getContent();
			if(encodable==null||encodable instanceof ASN1Sequence==false)
				ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"Decode Error");

			SignedData sign=new SignedData((ASN1Sequence)encodable);
			init(sign,cert,decryptor);
		}catch(IOException ioex)
		{
			ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"IO Error");
		}catch(IllegalArgumentException ex)
		{
			ThrowSCEPReqProcException(SCEPReqProcException.DECODEERROR,"Decode Error");
		}
	
	}
	//base64 encoded pkcs#7
	/**
		Construct a request processor from a base64 encoded certificate request.
		@param reqstr base64 encoded request
		@param cert certificate(or caCertificate, caEncryptionCert) of the CA,which
			is used in creating this request and used in decrypting it
		@param decryptor decryption machine,which use the privatekey of the CA to
			decrypt the request
	*/
	public SCEPRequestProcessor(String reqstr,X509PubKeyCertificate cert,PrivKeyDecryptable decryptor) throws SCEPReqProcException
	{
		
		// The buffer is sized from the text length as an upper bound; rv gives the decoded byte
		// count, or -1 on bad input.
		byte[] octs=new byte[Base64.getDecodedLength(reqstr.length())];
		int rv=Base64.decode(reqstr,octs,0,0);
		if(rv==-1)
			throw new SCEPReqProcException(SCEPReqProcException.DECODEERROR,"base64 decode error");
		// Only the first rv bytes reach the parser, leaving out the unused tail of the buffer.
		ByteArrayInputStream in=new ByteArrayInputStream(octs,0,rv);
		init(in,cert,decryptor);
	}
	/**
		Construct a request processor from a certificate request in DER encoded binary format
		@param in request
		@param cert certificate(or caCertificate, caEncryptionCert) of the CA,which
			is used in creating this request and used in decrypting it
		@param decryptor decryption machine,which use the privatekey of the CA to
			decrypt the request
	*/
	public SCEPRequestProcessor(InputStream in,X509PubKeyCertificate cert,PrivKeyDecryptable decryptor) throws SCEPReqProcException
	{
		init(in,cert,decryptor);
	}
	private boolean isEncCertificate(CertificateChoices cert,SignerInfo signinfo)
	{
		// Rejects null entries and choices that are not public key certificates.
		if(cert==null||cert.getType()!=CertificateChoices.PUBLICKEYCERT)
			return false;

		try{
			if(signinfo.getAuthenticatedAttributes()!=null)
			{
				Attribute[] attrs=signinfo.getAuthenticatedAttributes().getAttribute();
				for(int i=0;i<attrs.length;i++)
				{
					if((attrs[i].getAttrType().getId().equals("1.2.840.113549.1.9.16.2.11")))
					{
						return false;
					}
				}
				return false;
			}
			return false;
		}catch(Exception ex)
		{
			return false;
		}
	}
	/**
	 * Decides whether an embedded certificate belongs to the signer. With a signingCertificate
	 * attribute, only its first ESSCertID is checked: the SHA-1 of the certificate's DER encoding
	 * must equal the stored 20-byte hash, and if issuerSerial is present the issuer and serial
	 * must match too. Without that attribute the signer identifier is compared instead, and any
	 * exception yields false.
	 */
	private boolean isSignCertificate(CertificateChoices cert,SignerInfo signinfo)
	{
		if(cert==null||cert.getType()!=CertificateChoices.PUBLICKEYCERT)
			return false;
		
		try{
			if(signinfo.getAuthenticatedAttributes()!=null)
			{
				Attribute[] attrs=signinfo.getAuthenticatedAttributes().getAttribute();
				for(int i=0;i<attrs.length;i++)
				{
					if((attrs[i].getAttrType().getId().equals("1.2.840.113549.1.9.16.2.12")))
					{
						// Once this attribute is found, the method returns from inside the loop,
						// so the signer-identifier check below is not reached.
						SigningCertificate  signcert=new SigningCertificate((ASN1Sequence)attrs[i].getAttrValues().getObjectAt(0));
						ESSCertID certid=signcert.getCerts().getESSCertID()[0];
						//calc the certificate hash
						byte[] certhash=certid.getCertHash();
						// A SHA-1 hash is 20 bytes, so a stored hash of any other length cannot
						// match the value computed here.
						if(certhash.length!=20)
							return false;

						Digest md=new SHA1Digest();//hard code here,bad...
						// The hash is taken over the DER encoding of the certificate choice as it
						// appears in the request.
						byte[] certblob=DEROutputStream.DEREncode(cert);
						if(certblob.length==0)
							return false;
						md.update(certblob,0,certblob.length);
						byte[] computedCertHash=new byte[20];
						md.doFinal(computedCertHash,0);

						if(Arrays.equals(certhash,computedCertHash))
						{
							if(certid.getIssuerSerial()==null)
								return true;
							else
							{
								X509CertificateStructure x509struct=cert.getPublicKeyCert();
								if(x509struct==null)
									return false;
								// The issuer is wrapped as a GeneralName so it can be matched
								// against the issuerSerial names.
								if(certid.getIssuerSerial().getName().matchone(new GeneralName(x509struct.getIssuer())))
									if(certid.getIssuerSerial().getSerialNumber().equals(x509struct.getSerialNumber()))
										return true;
									else
										return false;
								else
									return false;
							}
							
						}
						else
							return false;
					}
				}
			}
				//without a signingCertificate attribute,
				//the signer info is used to judge whether
				//this is the sign certificate
				
				X509CertificateStructure c=cert.getPublicKeyCert();
				if(c==null)
					return false;
				// Signer identifier type -1 is the issuer-and-serial form; both parts must equal
				// the certificate's.
				if(signinfo.getSID().getType()==-1)
				{
					if((signinfo.getSID().getIssuerAndSerialNumber().getName().equals(c.getIssuer()))
						&&signinfo.getSID().getIssuerAndSerialNumber().getSerialNumber().equals(c.getSerialNumber()))
						return true;
					else
						return false;
				}else{
					//sid type is subjectkeyidentifier
					byte[] skid=c.GetSubjectKeyId();
					// An empty subject key id never matches.
					if(skid.length==0)
						return false;
					else
						return Arrays.equals(skid,signinfo.getSID().getSubjectKeyIdentifier().getOctets());
						
				}

		}catch(Exception ex)
		{
			return false;
		}
	}
	/**
	 * Verifies a signature over tbsocts and returns 1 for valid, 0 for invalid or on any
	 * exception, and -1 for an unsupported key or digest. For an RSA key the digest follows
	 * hashAlgo; for a DSA key SHA-1 is used whatever hashAlgo names.
	 */
	static int verify(byte[] tbsocts,Algorithm hashAlgo,byte[] signature,SubjectPublicKeyInfo pubkey,AlgorithmParameter otherparam)
	{
		Digest digest=null;
		boolean rsapkcs15=false;
		boolean dsa=false;
			String algo=hashAlgo.getId();
			// The key algorithm OID in the public key info chooses between the DSA path and the
			// RSA PKCS#1 v1.5 path.
			if(pubkey.getAlgorithmId().getObjectId().getId().equals("1.2.840.10040.4.1"))
			{//dssWithSHA1
				dsa = true;
				digest = new SHA1Digest();
			}else if(pubkey.getAlgorithmId().getObjectId().getId().equals("1.2.840.113549.1.1.1"))
			{
				rsapkcs15=true;
				if (algo.equals("1.2.840.113549.2.2")) {// md2
					digest = new MD2Digest();
				} else if (algo.equals("1.2.840.113549.2.5")) {// md5
					digest = new MD5Digest();
				} else if (algo.equals("1.3.14.3.2.26")) {// sha1
					digest = new SHA1Digest();
				} else if (algo.equals("2.16.840.1.101.3.4.2.4")) {// sha224
					digest = new SHA224Digest();
				} else if (algo.equals("2.16.840.1.101.3.4.2.1")) {// sha256
					digest = new SHA256Digest();
				} else if (algo.equals("2.16.840.1.101.3.4.2.2")) {// sha384
					digest = new SHA384Digest();
				} else if (algo.equals("2.16.840.1.101.3.4.2.3")) {// sha512
					digest = new SHA512Digest();
				}else{
					return -1;
				}

			}else{
				return -1;
			}
			try{
				if(rsapkcs15 == true)
				{
					// The RSA public key bits are parsed into modulus and public exponent.
					RSAPublicKeyStructure pubStruct=new RSAPublicKeyStructure((ASN1Sequence)pubkey.getPublicKey());
					RSAKeyParameters pubParameters=new RSAKeyParameters(false,pubStruct.getModulus(),pubStruct.getPublicExponent());
				
					RSASigner signer=new RSASigner(new RSAEngine(),digest);
					signer.init(false,pubParameters);
					signer.update(tbsocts,0,tbsocts.length);
					if(signer.verifySignature(signature))
						return 1;
					else
						return 0;
				}else if(dsa==true)
				{
					//for dsa,digest is SHA-1
					digest.update(tbsocts,0,tbsocts.length);
					// SHA-1 output is 20 bytes, so msg holds the full digest.
					byte[] msg=new byte[20];
					digest.doFinal(msg,0);
					Algorithm pubkeyalgo;
					pubkeyalgo=new Algorithm(pubkey.getAlgorithmId());
					DSSParameter dssparam=null;
					if(pubkeyalgo.getId().equals("1.2.840.10040.4.1"))
					{
					DERInteger y=(DERInteger)pubkey.getPublicKey();
					// Domain parameters come from the key's own algorithm identifier first, then
					// from otherparam, and with neither the result is 0; the private verify always
					// passes null for otherparam.
					if(pubkeyalgo.getParameter() instanceof DSSParameter)
						dssparam=(DSSParameter)pubkeyalgo.getParameter();
					else if(otherparam instanceof DSSParameter)
						dssparam=(DSSParameter)otherparam;
					else
						return 0;
					DSAPublicKeyParameters dsaparam=new  DSAPublicKeyParameters(y.getValue(),new DSAParameters(dssparam.getP(),dssparam.getQ(),dssparam.getG()));
					DSASigner signer=new DSASigner();
					signer.init(false,dsaparam);
					ByteArrayInputStream bIn = new ByteArrayInputStream(signature);
					ASN1InputStream asnIn = new ASN1InputStream(bIn);
					// The signature octets are a DER sequence, decoded into the r and s values
					// that DSASigner checks.
					DssSigValue dsssignature=new DssSigValue((ASN1Sequence) asnIn.readObject());
					if(!signer.verifySignature(msg, dsssignature.getR(), dsssignature.getS()))
						return 0;

				
					return 1;
					}else
						return 0;//type mismatch,pubkey is not dsa or dsapubkey
				}else{
					return -1;
				}
		}catch(Exception ex)
		{
			return 0;
		}
		

	}
	/**
	 * Checks the signer's signature over data. Without authenticated attributes, the signature
	 * covers data directly. With them, the attributes must include a content type equal to
	 * contentType and a message digest equal to the hashAlgo hash of data, and the signature is
	 * checked over the BER encoding of the attribute set; any exception gives false.
	 */
	private boolean verify(byte[] data,Algorithm hashAlgo,SignerInfo signinfo,X509PubKeyCertificate signCert,String contentType)
	{
		byte[] hash;
		try{
			int rv;
			if(signinfo.getAuthenticatedAttributes()==null)
			{	//no authenticated attributes
				rv=verify(data,hashAlgo,signinfo.getEncryptedDigest().getOctets(),signCert.getX509CertificateStructure().getSubjectPublicKeyInfo(),null);
				if(rv==1)
					return true;
				else
					return false;
			}
			MessageDigest md=new MessageDigest(hashAlgo);
			md.update(data);
			hash=md.getHashValue();
			Attribute[] attrs=signinfo.getAuthenticatedAttributes().getAttribute();
			boolean hascontenttype=false;
			boolean hasmd=false;
			for(int i=0;i<attrs.length;i++)
			{

				if(attrs[i].getAttrType().getId().equals("1.2.840.113549.1.9.3"))
				{	//contentType
					hascontenttype=true;
					// Every occurrence is checked, so a repeated content-type attribute must match
					// as well.
					if(attrs[i].getAttrValues().size()!=1)
						return false;
					if(!((DERObjectIdentifier)attrs[i].getAttrValues().getObjectAt(0)).getId().equals(contentType))
						return false;
				}else if(attrs[i].getAttrType().getId().equals("1.2.840.113549.1.9.4"))
				{	//digest
					hasmd=true;
					if(attrs[i].getAttrValues().size()!=1)
					return false;
					byte[] attrHash=((ASN1OctetString) attrs[i].getAttrValues().getObjectAt(0)).getOctets();
					if(!Arrays.equals(attrHash,hash))
					return false;

				}
			}
			// Both attributes are required; without either one the request is rejected before the
			// signature is checked.
			if(hascontenttype==false||hasmd==false)
				return false;
			// The signature covers the encoded attributes, not the data, which is bound in through
			// the digest attribute.
			byte[] tobesign=ASN1OutputStream.BEREncode(signinfo.getAuthenticatedAttributes());
			if(tobesign.length==0)
				return false;
			// With otherparam null, a DSA signer certificate must carry its domain parameters in
			// its key algorithm identifier.
			rv=verify(tobesign,hashAlgo,signinfo.getEncryptedDigest().getOctets(),signCert.getX509CertificateStructure().getSubjectPublicKeyInfo(),null);			
			if(rv==1)
				return true;
			else
				return false;
		}catch(Exception ex)
		{
			return false;
		}
	}
}
