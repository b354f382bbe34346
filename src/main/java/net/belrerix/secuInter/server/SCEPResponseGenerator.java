/*
 * Builds the DER-encoded SCEP CertRep replies a server sends, whether success, pending or failure.
 * Each public generator method reads the transaction ID and the request's sender nonce, and draws
 * a fresh sender nonce of the same length from the caller's SecureRandom. It then hands everything
 * to sign, which wraps the payload in a SignedData whose authenticated attributes carry the SCEP
 * fields. Only the success path first calls env, which encrypts the encoded certificate content
 * for an RSA recipient certificate as EnvelopedData. Failure and pending replies sign a single
 * zero byte instead.
 */
package net.belrerix.secuInter.server;

import java.security.SecureRandom;
import java.util.Arrays;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERNull;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERPrintableString;
import net.belrerix.asn1.DERSet;
import net.belrerix.asn1.cms.AlgorithmIdentifiers;
import net.belrerix.asn1.cms.Attribute;
import net.belrerix.asn1.cms.Attributes;
import net.belrerix.asn1.cms.CertificateSet;
import net.belrerix.asn1.cms.ContentInfo;
import net.belrerix.asn1.cms.EncryptedContentInfo;
import net.belrerix.asn1.cms.EnvelopedData;
import net.belrerix.asn1.cms.IssuerAndSerialNumber;
import net.belrerix.asn1.cms.KeyTransRecipientInfo;
import net.belrerix.asn1.cms.RecipientIdentifier;
import net.belrerix.asn1.cms.RecipientInfo;
import net.belrerix.asn1.cms.RecipientInfos;
import net.belrerix.asn1.cms.SignedData;
import net.belrerix.asn1.cms.SignerIdentifier;
import net.belrerix.asn1.cms.SignerInfo;
import net.belrerix.asn1.cms.SignerInfos;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.asn1.x509.RSAPublicKeyStructure;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.crypto.BlockCipher;
import net.belrerix.crypto.BufferedBlockCipher;
import net.belrerix.crypto.encodings.PKCS1Encoding;
import net.belrerix.crypto.engines.AESEngine;
import net.belrerix.crypto.engines.DESEngine;
import net.belrerix.crypto.engines.DESedeEngine;
import net.belrerix.crypto.engines.RSAEngine;
import net.belrerix.crypto.modes.CBCBlockCipher;
import net.belrerix.crypto.paddings.PaddedBufferedBlockCipher;
import net.belrerix.crypto.params.DESParameters;
import net.belrerix.crypto.params.KeyParameter;
import net.belrerix.crypto.params.ParametersWithIV;
import net.belrerix.crypto.params.RSAKeyParameters;
import net.belrerix.secuInter.Algorithm;
import net.belrerix.secuInter.BadAlgorithmException;
import net.belrerix.secuInter.MessageDigest;
import net.belrerix.secuInter.SignFailException;
import net.belrerix.secuInter.Signable;
import net.belrerix.secuInter.X509PubKeyCertificate;

public class SCEPResponseGenerator {
	/**
	 * Maps a digest algorithm OID to the matching PKCS#1 RSA-with-digest signature OID. For
	 * example, SHA-256 2.16.840.1.101.3.4.2.1 gives 1.2.840.113549.1.1.11. Any other digest
	 * returns null, which sign turns into an "unsupported hash algorithm" exception.
	 */
	private Algorithm ToRSASignAlgorithm(Algorithm hashid)
	{
		String oid=hashid.getId();
		if(oid.equals("1.2.840.113549.2.2")) //MD2   
			return new Algorithm("1.2.840.113549.1.1.2");
		if(oid.equals("1.2.840.113549.2.5")) //MD5
			return new Algorithm("1.2.840.113549.1.1.4");
		if(oid.equals("1.3.14.3.2.26"))		//SHA1
			return new Algorithm("1.2.840.113549.1.1.5");
		if(oid.equals("2.16.840.1.101.3.4.2.4")) // SHA224
			return new Algorithm("1.2.840.113549.1.1.14");
		if(oid.equals("2.16.840.1.101.3.4.2.1"))  //SHA256
			return new Algorithm("1.2.840.113549.1.1.11");
		if(oid.equals("2.16.840.1.101.3.4.2.2"))  //SHA384
			return new Algorithm("1.2.840.113549.1.1.12");
		if(oid.equals("2.16.840.1.101.3.4.2.3"))  //SHA512
			return new Algorithm("1.2.840.113549.1.1.13");
		return null;
	}
	/**
	 * Appends one attribute whose values must form a SET. A value that is already an ASN1Set is
	 * used as the whole value set; anything else is wrapped as a one-element DERSet.
	 */
	private void addAttributes(Attributes attrs,String type,DEREncodable value)
	{
		DERObjectIdentifier attrType=new DERObjectIdentifier(type);
		ASN1Set attrValues;
		if(value instanceof ASN1Set)
		{
			attrValues=(ASN1Set)value;
		}
		else
		{
			attrValues=new DERSet(value);
		}
		attrs.add(new Attribute(attrType,attrValues));
	}
	/**
	 * Encrypts plaintext under a fresh random session key with the chosen CBC cipher, wraps that
	 * key with the certificate's RSA public key, and returns the DER ContentInfo of type
	 * envelopedData.
	 */
	public byte[] env(byte[] plaintext,Algorithm encalgo,X509PubKeyCertificate enccert,SecureRandom rdm) throws SCEPRespondseException
	{
		// Only the rsaEncryption key type is accepted, because the session key is later wrapped
		// with PKCS#1 RSA using this certificate's modulus and exponent.
		if(!enccert.getX509CertificateStructure()
				.getSubjectPublicKeyInfo()
				.getAlgorithmId()
				.getObjectId()
				.getId().equals("1.2.840.113549.1.1.1")
			)
		{
			throw new SCEPRespondseException("unsupported enccert,only support rsa");
		}
		try{
			int keylen;
			byte[] k;
			byte[] iv;
			AlgorithmIdentifier contentEncryptionAlgorithm;
			byte[] ciphertext;
			// Each branch draws a key and an IV of the cipher's sizes from rdm, stores the IV as
			// the algorithm parameter so the recipient can decrypt, and encrypts with PKCS#7-style
			// padding.
			if(encalgo.getId().equals("1.3.14.3.2.7"))// DES-CBC
			{
				//generator session key and iv
				keylen=8;
				k=new byte[keylen];
				rdm.nextBytes(k);
				// Only the DES and triple-DES keys get odd parity bits set; the AES branches use
				// the random bytes as drawn.
				DESParameters.setOddParity(k);
				iv=new byte[8];
				rdm.nextBytes(iv);
				contentEncryptionAlgorithm=new AlgorithmIdentifier(new DERObjectIdentifier("1.3.14.3.2.7"),new DEROctetString(iv));
				ParametersWithIV param=new ParametersWithIV(new KeyParameter(k),iv);
				BlockCipher descbc=new CBCBlockCipher(new DESEngine());
				BufferedBlockCipher bc=new PaddedBufferedBlockCipher(descbc);
				bc.init(true,param);
				// Padding always adds between one and a full block, so this size is exact: 20
				// bytes gives (2+1)*8 = 24, and 16 bytes also gives 24, because a whole padding
				// block is appended.
				int cipherlen=(plaintext.length/8+1)*8;
				ciphertext=new byte[cipherlen];
				int templen=bc.processBytes(plaintext,0,plaintext.length,ciphertext,0);
				bc.doFinal(ciphertext,templen);
			}
			else if(encalgo.getId().equals("1.2.840.113549.3.7"))// DES-EDE3-CBC  DES3
			{
				//generator session key and iv
				keylen=24;
				k=new byte[keylen];
				rdm.nextBytes(k);
				DESParameters.setOddParity(k);
				iv=new byte[8];
				rdm.nextBytes(iv);
				contentEncryptionAlgorithm=new AlgorithmIdentifier(new DERObjectIdentifier("1.2.840.113549.3.7"),new DEROctetString(iv));
				ParametersWithIV param=new ParametersWithIV(new KeyParameter(k),iv);
				BlockCipher des3cbc=new CBCBlockCipher(new DESedeEngine());
				BufferedBlockCipher bc=new PaddedBufferedBlockCipher(des3cbc);
				bc.init(true,param);
				int cipherlen=(plaintext.length/8+1)*8;
				ciphertext=new byte[cipherlen];
				int templen=bc.processBytes(plaintext,0,plaintext.length,ciphertext,0);
				bc.doFinal(ciphertext,templen);
			}
			else if(encalgo.getId().equals("2.16.840.1.101.3.4.1.2"))// AES-128-CBC
			{
				//generator session key and iv
				keylen=16;
				k=new byte[keylen];
				rdm.nextBytes(k);
				iv=new byte[16];
				rdm.nextBytes(iv);
				contentEncryptionAlgorithm=new AlgorithmIdentifier(new DERObjectIdentifier("2.16.840.1.101.3.4.1.2"),new DEROctetString(iv));
				ParametersWithIV param=new ParametersWithIV(new KeyParameter(k),iv);
				BlockCipher aescbc=new CBCBlockCipher(new AESEngine());
				BufferedBlockCipher bc=new PaddedBufferedBlockCipher(aescbc);
				bc.init(true,param);
				// Same sizing as the DES branches but with 16-byte AES blocks: 33 bytes gives
				// (2+1)*16 = 48.
				int cipherlen=(plaintext.length/16+1)*16;
				ciphertext=new byte[cipherlen];
				int templen=bc.processBytes(plaintext,0,plaintext.length,ciphertext,0);
				bc.doFinal(ciphertext,templen);
			}
			else if(encalgo.getId().equals("2.16.840.1.101.3.4.1.22"))// AES-192-CBC
			{
				//generator session key and iv
				keylen=24;
				k=new byte[keylen];
				rdm.nextBytes(k);
				iv=new byte[16];
				rdm.nextBytes(iv);
				contentEncryptionAlgorithm=new AlgorithmIdentifier(new DERObjectIdentifier("2.16.840.1.101.3.4.1.22"),new DEROctetString(iv));
				ParametersWithIV param=new ParametersWithIV(new KeyParameter(k),iv);
				BlockCipher aescbc=new CBCBlockCipher(new AESEngine());
				BufferedBlockCipher bc=new PaddedBufferedBlockCipher(aescbc);
				bc.init(true,param);
				int cipherlen=(plaintext.length/16+1)*16;
				ciphertext=new byte[cipherlen];
				int templen=bc.processBytes(plaintext,0,plaintext.length,ciphertext,0);
				bc.doFinal(ciphertext,templen);
			}
			else if(encalgo.getId().equals("2.16.840.1.101.3.4.1.42"))// AES-256-CBC
			{
				//generator session key and iv
				keylen=32;
				k=new byte[keylen];
				rdm.nextBytes(k);
				iv=new byte[16];
				rdm.nextBytes(iv);
				contentEncryptionAlgorithm=new AlgorithmIdentifier(new DERObjectIdentifier("2.16.840.1.101.3.4.1.42"),new DEROctetString(iv));
				ParametersWithIV param=new ParametersWithIV(new KeyParameter(k),iv);
				BlockCipher aescbc=new CBCBlockCipher(new AESEngine());
				BufferedBlockCipher bc=new PaddedBufferedBlockCipher(aescbc);
				bc.init(true,param);
				int cipherlen=(plaintext.length/16+1)*16;
				ciphertext=new byte[cipherlen];
				int templen=bc.processBytes(plaintext,0,plaintext.length,ciphertext,0);
				bc.doFinal(ciphertext,templen);
			}
			else
			{
				throw new SCEPRespondseException("unsupported encryption algorithm");
			}
			// The encrypted payload is declared as plain data content, and the IV travels in
			// contentEncryptionAlgorithm.
			EncryptedContentInfo encryptedContentInfo=new EncryptedContentInfo(
					new DERObjectIdentifier("1.2.840.113549.1.7.1"),contentEncryptionAlgorithm,new DEROctetString(ciphertext));
			//envelope session key
			X509CertificateStructure x509=enccert.getX509CertificateStructure();
			IssuerAndSerialNumber issuerAndSerialNumber=new IssuerAndSerialNumber(x509.getIssuer(),x509.getSerialNumber());
			// The cast assumes the RSA public key decodes as a SEQUENCE of modulus and exponent.
			// Otherwise the resulting exception reaches the generic catch below.
			RSAPublicKeyStructure rsapubkey=new RSAPublicKeyStructure((ASN1Sequence)x509.getSubjectPublicKeyInfo().getPublicKey());
			RSAKeyParameters rsakey=new RSAKeyParameters(false,rsapubkey.getModulus(),rsapubkey.getPublicExponent());
			PKCS1Encoding rsa=new PKCS1Encoding(new RSAEngine());
			rsa.init(true,rsakey);
			byte[] encryptedKey=rsa.processBlock(k,0,k.length);
			AlgorithmIdentifier digEncryptionAlgorithm=new AlgorithmIdentifier(new DERObjectIdentifier("1.2.840.113549.1.1.1"),new DERNull());

			// The recipient is identified by issuer and serial number, and its key-encryption
			// algorithm is rsaEncryption with NULL parameters.
			RecipientInfo recipientInfo=new RecipientInfo(
				new KeyTransRecipientInfo(new RecipientIdentifier(issuerAndSerialNumber),digEncryptionAlgorithm,new DEROctetString(encryptedKey))
			);
			// Clears the session key once it has been wrapped, so the unencrypted key bytes do not
			// stay in this array.
			Arrays.fill(k,(byte)0);
			RecipientInfos recipientInfos=new RecipientInfos(new DERSet(recipientInfo));
			EnvelopedData envData=new EnvelopedData(null,recipientInfos,encryptedContentInfo,null);
			ContentInfo envelopedData=new ContentInfo(new DERObjectIdentifier("1.2.840.113549.1.7.3"),envData);
			byte[] ret=DEROutputStream.DEREncode(envelopedData);
			// An empty encoding is treated as an encoding failure.
			if(ret.length==0)
			{
				throw new SCEPRespondseException("ContentInfo encode error");
			}
			return ret;
		}
		catch(SCEPRespondseException respEx)
		{
			// Rethrown unchanged so the specific message survives; only other exceptions are
			// collapsed into the generic message below.
			throw respEx;
		}
		catch(Exception ex)
		{
			throw new SCEPRespondseException("unspported Algorithm or encrypt fail");
		}
	}	
	/**
	 * Builds a FAILURE reply from a request-processing exception, which supplies the fail code,
	 * transaction ID, nonce and hash algorithm.
	 */
	public byte[] generatorErrorResp(X509PubKeyCertificate signcert,Signable signer,SCEPReqProcException err,SecureRandom rdm) throws SCEPRespondseException,SignFailException
	{
		int failInfo=err.TofailInfo();
		// A result of -1 means the exception has no SCEP failInfo code, so no reply can be built.
		if(failInfo==-1)
		{
			throw new SCEPRespondseException("cannot generator Response");
		}
		String failInfostr=String.valueOf(failInfo);
		String transId=err.gettransactionID();
		byte[] recipientNonce=err.getsenderNonce();
		// The request's sender nonce is echoed back as recipientNonce, and a new sender nonce of
		// equal length is generated.
		byte[] senderNonce=new byte[recipientNonce.length];
		rdm.nextBytes(senderNonce);
		// Non-success replies carry no payload, so a single zero byte is signed as the content.
		byte[] tobesign=new byte[1];
		tobesign[0]=0;
		byte[] pkiStatus=new byte[1];
		// Status is written as the ASCII character, not the number: '2' for failure.
		pkiStatus[0]=(byte)'2'; // FAILURE		
		return sign(signcert,signer,err.gethashAlgo(),tobesign,pkiStatus,transId,recipientNonce,senderNonce,failInfostr);
	}
	/**
	 * Same as the other failure builder, but the fail code is passed in directly and the request
	 * fields come from the processor.
	 */
	public byte[] generatorErrorResp(X509PubKeyCertificate signcert,Signable signer,int failInfo,SCEPRequestProcessor req,SecureRandom rdm) throws SCEPRespondseException,SignFailException
	{
		// Only the five SCEPType fail codes, 0 through 4, are accepted. The code is sent as its
		// decimal string, for example badTime becomes "3".
		if(failInfo!=SCEPType.badAlg && failInfo!=SCEPType.badMessageCheck && failInfo!=SCEPType.badRequest && failInfo!=SCEPType.badTime && failInfo!=SCEPType.badCertId)
		{
			throw new SCEPRespondseException("cannot generator Response");
		}
		String failInfostr=String.valueOf(failInfo);
		String transId=req.gettransactionID();
		byte[] recipientNonce=req.getsenderNonce();
		byte[] senderNonce=new byte[recipientNonce.length];
		rdm.nextBytes(senderNonce);
		byte[] tobesign=new byte[1];
		tobesign[0]=0;
		byte[] pkiStatus=new byte[1];
		pkiStatus[0]=(byte)'2'; // FAILURE
		return sign(signcert,signer,req.gethashAlgo(),tobesign,pkiStatus,transId,recipientNonce,senderNonce,failInfostr);
	}
       /**
        * Builds a PENDING reply, status '3', with a one-zero-byte payload and no failInfo
        * attribute.
        */
       public byte[] generatorPendingResp(X509PubKeyCertificate signcert,Signable signer,SCEPRequestProcessor req,SecureRandom rdm)throws SCEPRespondseException,SignFailException
       {
          String transId=req.gettransactionID();
          byte[] recipientNonce=req.getsenderNonce();
          byte[] senderNonce=new byte[recipientNonce.length];
          rdm.nextBytes(senderNonce);
          byte[] tobesign=new byte[1];
          tobesign[0]=0;
          byte[] pkiStatus=new byte[1];
          pkiStatus[0]=(byte)'3'; // PENDING
          return sign(signcert,signer,req.gethashAlgo(),tobesign,pkiStatus,transId,recipientNonce,senderNonce,null);
       }
	/**
	 * Builds a SUCCESS reply: the DER certificate content is enveloped for enccert, and that
	 * envelope becomes the signed payload.
	 */
	public byte[] generatorSuccessResp(X509PubKeyCertificate signcert,Signable signer,SCEPRequestProcessor req, DegeneratedSignedData content,X509PubKeyCertificate enccert,SecureRandom rdm) throws SCEPRespondseException,SignFailException
	{
		byte[] clear=content.encode();
		if(clear.length==0)
		{
			throw new SCEPRespondseException("DegeneratedSignedData encode error");
		}
		// The request decides the content cipher; an algorithm env does not handle ends with an
		// exception instead of a reply.
		byte[] tobesign=env(clear,req.getencAlgo(),enccert,rdm);
		String transId=req.gettransactionID();
		byte[] recipientNonce=req.getsenderNonce();
		byte[] senderNonce=new byte[recipientNonce.length];
		rdm.nextBytes(senderNonce);
		byte[] pkiStatus=new byte[1];
		pkiStatus[0]=(byte)'0'; // SUCCESS
		return sign(signcert,signer,req.gethashAlgo(),tobesign,pkiStatus,transId,recipientNonce,senderNonce,null);
	}	
	/**
	 * Wraps tobesign in a SignedData with one signer. The signature covers the DER encoding of the
	 * authenticated attributes, and those attributes bind the content through its digest. A null
	 * failInfo leaves out the failInfo attribute.
	 */
	public byte[] sign(X509PubKeyCertificate signcert,Signable signer,Algorithm hashid,byte[] tobesign,byte[] pkiStatus,String transId,byte[] recipientNonce,byte[] senderNonce,String failInfo) throws SCEPRespondseException,SignFailException
	{
		try{
			MessageDigest md= new MessageDigest(hashid);
			md.update(tobesign);
			// This digest of the payload goes into the messageDigest attribute. That attribute,
			// rather than a direct signature over the content, is what ties the content to the
			// signature.
			byte[] hash=md.getHashValue();
			ContentInfo contentInfo=new ContentInfo(new DERObjectIdentifier("1.2.840.113549.1.7.1"),
				new DEROctetString(tobesign));
			// The same digest AlgorithmIdentifier is listed in SignedData.digestAlgorithms and in
			// the SignerInfo, so the two agree.
			AlgorithmIdentifier algo=MessageDigest.ToHashAlgorithmIdentifier(hashid,false);
			AlgorithmIdentifiers digestAlgorithms=new AlgorithmIdentifiers();
 			digestAlgorithms.add(algo);
			CertificateSet certificates=new CertificateSet();
			X509CertificateStructure cert=signcert.getX509CertificateStructure();
			certificates.add(cert);
			// The signer is identified by the signing certificate's issuer and serial number, and
			// that certificate is also embedded in certificates.
			SignerIdentifier sid=new SignerIdentifier(new IssuerAndSerialNumber(cert.getIssuer(),cert.getSerialNumber().getValue()));

			Attributes authenticatedAttributes=new Attributes();

			// contentType and messageDigest are required because authenticated attributes are
			// present; contentType names data, the type of the wrapped payload.
			addAttributes(authenticatedAttributes,"1.2.840.113549.1.9.3",new DERObjectIdentifier("1.2.840.113549.1.7.1"));
			addAttributes(authenticatedAttributes,"1.2.840.113549.1.9.4",new DEROctetString(hash));
			byte[] CertRep=new byte[1];
			// Message type '3' is CertRep, matching SCEPType.CertRep, and it is the same for every
			// reply built here.
			CertRep[0]=(byte)'3';
			addAttributes(authenticatedAttributes,"2.16.840.1.113733.1.9.2",new DERPrintableString(CertRep));
			addAttributes(authenticatedAttributes,"2.16.840.1.113733.1.9.7",new DERPrintableString(transId));
			addAttributes(authenticatedAttributes,"2.16.840.1.113733.1.9.3",new DERPrintableString(pkiStatus));
			addAttributes(authenticatedAttributes,"2.16.840.1.113733.1.9.6",new DEROctetString(recipientNonce));
			addAttributes(authenticatedAttributes,"2.16.840.1.113733.1.9.5",new DEROctetString(senderNonce));
			// Only failure replies pass a failInfo string, so success and pending replies omit
			// this attribute.
			if(failInfo!=null)
			{
				addAttributes(authenticatedAttributes,"2.16.840.1.113733.1.9.4",new DERPrintableString(failInfo));
			}
			// Sorted before both the encoding that is signed and the SignerInfo that carries them,
			// so the signed bytes and the transmitted attributes use the same order.
			authenticatedAttributes.sort();
			if(!signcert.getX509CertificateStructure()
					.getSubjectPublicKeyInfo()
					.getAlgorithmId()
					.getObjectId()
					.getId().equals("1.2.840.113549.1.1.1")
			)
			{
				throw new SCEPRespondseException("unsupported signcert,only support rsa");
			}
			AlgorithmIdentifier digEncryptionAlgorithm=new AlgorithmIdentifier(new DERObjectIdentifier("1.2.840.113549.1.1.1"),new DERNull());
			
			//sign
			byte[] attrocts=DEROutputStream.DEREncode(authenticatedAttributes);
			if(attrocts.length==0)
			{
				throw new SCEPRespondseException("AuthenticatedAttributes encode error");
			}
			// The signer receives the RSA-with-digest OID matching hashid and the encoded
			// attributes, not the raw payload.
			Algorithm rsahashid=ToRSASignAlgorithm(hashid);
			if(rsahashid==null)
				throw new SCEPRespondseException("unsupported hash algorithm:"+hashid.getId());
			byte[] signature=signer.sign(signcert,rsahashid,attrocts);
			
			
			SignerInfo si=new SignerInfo(sid,algo,authenticatedAttributes,digEncryptionAlgorithm,new DEROctetString(signature),null);
			SignerInfos signerInfos=new SignerInfos();
			signerInfos.add(si);
			// Assembles SignedData from the digest list, the data content, the signing certificate
			// and the single SignerInfo, then wraps it as signedData content.
			SignedData signeddata=new SignedData(digestAlgorithms,contentInfo,certificates,null,signerInfos);
			ContentInfo signedContentInfo=new ContentInfo(new DERObjectIdentifier("1.2.840.113549.1.7.2"),signeddata);
	
			byte[] ret=DEROutputStream.DEREncode(signedContentInfo);
			if(ret.length==0)
			{
				throw new SCEPRespondseException("ContentInfo encode error");
			}
			return ret;
		}
		catch(BadAlgorithmException e)
		{
			// Algorithm errors from the digest are reported as a response exception, while
			// SignFailException from the signer passes through unchanged.
			throw new SCEPRespondseException("bad or unsupported algorithm");
		}
	}
}
