/*
 * Wraps one parsed X.509 certificate and its DER encoding, and answers questions about it: names,
 * serial number, key usage, CRL, OCSP and CA-issuer addresses, thumbprints, and conversion to PEM
 * or a platform X509Certificate. Every constructor ends with both cert and encodeValue set; the
 * encoding is produced again from the parsed structure rather than kept from the input. Each
 * extension reader follows the same steps: it finds the extension in the TBS part, checks the
 * ASN.1 type, then builds a typed view and turns parse failures into DecodeException. The two
 * static verify methods are independent of any instance and check a signature over given bytes
 * with an RSA or DSA public key.
 */
package net.belrerix.secuInter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1Exception;
import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1OutputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.x509.AccessDescription;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.asn1.x509.AuthorityInfoAccessSyntax;
import net.belrerix.asn1.x509.BasicConstraints;
import net.belrerix.asn1.x509.CRLDistPoint;
import net.belrerix.asn1.x509.DistributionPoint;
import net.belrerix.asn1.x509.DssSigValue;
import net.belrerix.asn1.x509.ExtendedKeyUsage;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralNames;
import net.belrerix.asn1.x509.RSAPublicKeyStructure;
import net.belrerix.asn1.x509.SubjectPublicKeyInfo;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.asn1.x509.X509Extension;
import net.belrerix.asn1.x509.X509Extensions;
import net.belrerix.crypto.Digest;
import net.belrerix.crypto.digests.MD2Digest;
import net.belrerix.crypto.digests.MD4Digest;
import net.belrerix.crypto.digests.MD5Digest;
import net.belrerix.crypto.digests.SHA1Digest;
import net.belrerix.crypto.digests.SHA224Digest;
import net.belrerix.crypto.digests.SHA256Digest;
import net.belrerix.crypto.digests.SHA384Digest;
import net.belrerix.crypto.digests.SHA512Digest;
import net.belrerix.crypto.engines.RSAEngine;
import net.belrerix.crypto.params.DSAParameters;
import net.belrerix.crypto.params.DSAPublicKeyParameters;
import net.belrerix.crypto.params.RSAKeyParameters;
import net.belrerix.crypto.signers.DSASigner;
import net.belrerix.crypto.signers.RSASigner;
import net.belrerix.secuInter.parameter.DSSParameter;
import net.belrerix.util.encoders.Base64;
import net.belrerix.util.encoders.PEM;

public class X509PubKeyCertificate {

	/**
	 * The version constants count from zero and the key-usage constants are single-bit masks;
	 * contentCommitment is the same bit as nonRepudiation. The values of different groups overlap,
	 * for example V2 and SHA1 are both 1, so a value has meaning only where its own group is
	 * expected.
	 */
	public static final int
			V1 = 0,
			V2 = 1,
			V3 = 2,
			digitalSignature = (1<<0),
			nonRepudiation = (1<<1),
			contentCommitment = nonRepudiation,
			keyEncipherment	= (1<<2),
			dataEncipherment = (1<<3),
			keyAgreement = (1<<4),
			keyCertSign = (1<<5),
			cRLSign	= (1<<6),
			encipherOnly = (1<<7),
			decipherOnly = (1<<8),
			//以下为可以配置的摘要算法：
			SHA1 = 1, SHA256 = 2, SHA512 = 3;

	X509CertificateStructure cert = null;
	/**
	 * DER bytes of cert, produced again from the parsed structure; getThumbPrint, equals,
	 * getPEMEncodeValue and ToX509Certificate all work from these bytes.
	 */
	private byte[]			encodeValue;

	public X509PubKeyCertificate(InputStream input) throws IOException, DecodeException {
		init(input);
	}
	
	/**
	 * Takes the platform certificate's encoded bytes and parses them again, so both fields come
	 * from the same DER data as the other constructors.
	 */
	public X509PubKeyCertificate(X509Certificate cert) throws DecodeException {
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(cert.getEncoded());
			init(bIn);			
		} catch (IOException e) {			
			throw new DecodeException("bad cert");
		} catch (CertificateEncodingException e) {
			throw new DecodeException("encode cert fail");
		}
	}
	
	public X509PubKeyCertificate(X509CertificateStructure cert)
	{
		this.cert = cert;
		// An empty encoding is the only failure checked here, and it is reported as an unchecked
		// exception because this constructor declares no checked ones.
		encodeValue = DEROutputStream.DEREncode(cert);
		if(encodeValue.length == 0)
			throw new IllegalArgumentException("Out of Memory");
	}
	
	public X509PubKeyCertificate(String encoded) throws DecodeException {
		if(encoded.length() == 0)
			throw new DecodeException("length is zero");
		ByteArrayInputStream in;
		// A DER certificate starts with the SEQUENCE byte 0x30, whose top six bits 001100 are
		// index 12, 'M', in the Base64 alphabet; so a bare Base64 body starts with 'M', and any
		// other first character is handed to the PEM decoder.
		if(encoded.charAt(0) == 'M') {
			byte[] val = new byte[Base64.getDecodedLength(encoded.length())];
			// The buffer is sized from the input length, so only the rv bytes actually decoded are
			// passed on to the stream.
			int rv = Base64.decode(encoded, val, 0, 0);
			if(rv == -1)
				throw new DecodeException("base64 decode error");
			in = new ByteArrayInputStream(val, 0, rv);
		} else {
			byte[] data = PEM.decode(encoded, "CERTIFICATE");
			if(data == null)
				throw new DecodeException("pem decode error");
			in = new ByteArrayInputStream(data);
		}
		try {
			init(in);
		} catch (IOException e) {
			throw new DecodeException("bad cert");
		}
		
	}
	
	/**
	 * Reads only the first ASN.1 object, so any bytes after it are ignored. An
	 * IllegalArgumentException from building the structure becomes DecodeException, while an
	 * IOException from reading is passed up to the caller.
	 */
	private void init(InputStream input) throws IOException, DecodeException
	{
		ASN1InputStream asn1In = new ASN1InputStream(input);
		try {
			DERObject obj = asn1In.readObject();
			if (!(obj instanceof ASN1Sequence))
				throw new DecodeException("bad cert");
			cert = new X509CertificateStructure((ASN1Sequence)obj);
			encodeValue = DEROutputStream.DEREncode(cert);
			if(encodeValue.length == 0)
				throw new DecodeException("Out of Memory");
		} catch(IllegalArgumentException ex) {
			throw new DecodeException("bad cert");
		}
	}

	/**
	 * Returns null when the certificate has no extensions or no CRL distribution points, and
	 * throws DecodeException when the extension is present but is not a valid sequence.
	 */
	CRLDistPoint getCRLDP() throws DecodeException {
		DERObject obj;

		X509Extensions exts = cert.getTBSCertificate().getExtensions();
		if(exts == null)
			return null;
		X509Extension ext = exts.getExtension(X509Extensions.CRLDistributionPoints);
		if(ext == null)
			return null;
		obj = ext.getObject();
		if(obj == null)
			throw new DecodeException("bad extension");
		if(!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");
		try {
			return new CRLDistPoint((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e) {
			throw new DecodeException("bad crldp extension");
		}
	}

	/**
	 * Same as getCRLDP but reads the FreshestCRL extension, which holds the delta CRL distribution
	 * points.
	 */
	CRLDistPoint getFreshestCRL() throws DecodeException {
		DERObject obj;

		X509Extensions exts = cert.getTBSCertificate().getExtensions();
		if(exts == null)
			return null;
		X509Extension ext = exts.getExtension(X509Extensions.FreshestCRL);
		if(ext == null)
			return null;
		obj = ext.getObject();
		if(obj == null)
			throw new DecodeException("bad extension");
		if(!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");
		try {
			return new CRLDistPoint((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e) {
			throw new DecodeException("bad Freshest CRL extension");
		}
	}
	/**
	 * Returns null when the Authority Information Access extension is absent, but an empty array
	 * when it is present with no caIssuers entry. Entries whose location is not a URI are skipped.
	 */
	public String[] getCAIssuerURL() throws DecodeException
	{
		DERObject obj;

		X509Extensions exts = cert.getTBSCertificate().getExtensions();
		if(exts == null)
			return null;
		X509Extension ext = exts.getExtension(X509Extensions.AuthorityInformationAccess);
		if(ext == null)
			return null;
		obj = ext.getObject();
		if(obj == null)
			throw new DecodeException("bad extension");
		if(!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");
		AuthorityInfoAccessSyntax aia;
		try {
			aia = new AuthorityInfoAccessSyntax((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e) {
			throw new DecodeException("bad aia extension");
		}
		AccessDescription[] aps = aia.getAccessDescription();
		ArrayList list=new ArrayList();
		for(int i=0; i<aps.length; i++)
		{
			if(aps[i].getAccessMethod().getId().equals(OID.ad_caIssuers))
			{
				GeneralName gn=aps[i].getAccessLocation();
				if (gn.getURI() != null)
				{
					list.add(gn.getURI().getString());
				}
			}
	    }
		return (String[]) list.toArray(new String[0]);
	}
	
	/**
	 * Same walk as getCAIssuerURL, keeping only entries whose access method is id-ad-ocsp; an
	 * absent extension again gives null rather than an empty array.
	 */
	public String[] getOCSPURL() throws DecodeException
	{
		DERObject obj;

		X509Extensions exts = cert.getTBSCertificate().getExtensions();
		if(exts == null)
			return null;
		X509Extension ext = exts.getExtension(X509Extensions.AuthorityInformationAccess);
		if(ext == null)
			return null;
		obj = ext.getObject();
		if(obj == null)
			throw new DecodeException("bad extension");
		if(!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");
		AuthorityInfoAccessSyntax aia;
		try {
			aia = new AuthorityInfoAccessSyntax((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e) {
			throw new DecodeException("bad aia extension");
		}
		AccessDescription[] aps = aia.getAccessDescription();
		ArrayList list=new ArrayList();
		for(int i=0; i<aps.length; i++)
		{
			if(aps[i].getAccessMethod().getId().equals(OID.ad_ocsp))
			{
				GeneralName gn=aps[i].getAccessLocation();
				if (gn.getURI() != null)
				{
					list.add(gn.getURI().getString());
				}
			}
	    }
		return (String[]) list.toArray(new String[0]);
	}
	
	/**
	 * Unlike the AIA readers, an absent extension gives an empty array. Distribution points
	 * without a name, or named only relative to the issuer rather than with a full name, are
	 * skipped, and only URI names within a full name are collected.
	 */
	public String[] getCRLURL() throws DecodeException
	{
		CRLDistPoint crldp = getCRLDP();
		if(crldp == null)
			return new String[0];
		ArrayList list=new ArrayList();
		DistributionPoint[] dps = crldp.getDistributionPoint();
	    	for(int i=0; i<dps.length; i++)
		{
			if(dps[i].getDistributionPointName()==null)
				continue;
			if(dps[i].getDistributionPointName().getfullName()==null)
				continue;
			GeneralName[] gns = dps[i].getDistributionPointName().getfullName().getNames();
			for(int j=0; j<gns.length; j++)
			{
				if (gns[j].getURI() != null)
				{
					String uri = gns[j].getURI().getString();
					list.add(uri);
				}
			}
			
	    }
		return (String[]) list.toArray(new String[0]);
	}
	
	/**
	 * Same collection as getCRLURL, applied to the FreshestCRL extension.
	 */
	public String[] getdeltaCRLURL() throws DecodeException
	{
		CRLDistPoint crldp = getFreshestCRL();
		if(crldp == null)
			return new String[0];
		ArrayList list=new ArrayList();
		DistributionPoint[] dps = crldp.getDistributionPoint();
	    	for(int i=0; i<dps.length; i++)
		{
			if(dps[i].getDistributionPointName()==null)
				continue;
			if(dps[i].getDistributionPointName().getfullName()==null)
				continue;
			GeneralName[] gns = dps[i].getDistributionPointName().getfullName().getNames();
			for(int j=0; j<gns.length; j++)
			{
				if (gns[j].getURI() != null)
				{
					String uri = gns[j].getURI().getString();
					list.add(uri);
				}
			}
			
	    }
		return (String[]) list.toArray(new String[0]);
	}
	
	public int getVersion()
	{
		return cert.getVersion();
	}
	
	/**
	 * Returns null when the extension is absent, so callers cannot tell "no extension" from an
	 * empty extension unless they check for null.
	 */
	BasicConstraints getBasicConstraints() throws DecodeException
	{
		DERObject obj;

		X509Extensions exts = cert.getTBSCertificate().getExtensions();
		if(exts == null)
			return null;
		X509Extension ext = exts.getExtension(X509Extensions.BasicConstraints);
		if(ext == null)
			return null;
		obj = ext.getObject();
		if(obj == null)
			throw new DecodeException("bad extension");
		if(!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");
		try {
			return new BasicConstraints((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e) {
			throw new DecodeException("bad Basic Constraints extension");
		}
	}
	
	GeneralNames getIssuerAlternativeName() throws DecodeException
	{
		DERObject obj;

		X509Extensions exts = cert.getTBSCertificate().getExtensions();
		if(exts == null)
			return null;
		X509Extension ext = exts.getExtension(X509Extensions.IssuerAlternativeName);
		if(ext == null)
			return null;
		obj = ext.getObject();
		if(obj == null)
			throw new DecodeException("bad extension");
		if(!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");
		try {
			return new GeneralNames((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e) {
			throw new DecodeException("bad Issuer Alternative Name extension");
		}
	}

	GeneralNames getSubjectAlternativeName() throws DecodeException
	{
		DERObject obj;

		X509Extensions exts = cert.getTBSCertificate().getExtensions();
		if(exts == null)
			return null;
		X509Extension ext = exts.getExtension(X509Extensions.SubjectAlternativeName);
		if(ext == null)
			return null;
		obj = ext.getObject();
		if(obj == null)
			throw new DecodeException("bad extension");
		if(!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");
		try {
			return new GeneralNames((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e) {
			throw new DecodeException("bad Issuer Alternative Name extension");
		}
	}


	/**
	 * Returns -1 when there are no extensions or no KeyUsage extension, so a present extension
	 * with no bits set gives a different result from an absent one. A bit string too long to fit
	 * in the value surfaces as an ASN1Exception and is reported as DecodeException.
	 */
	public long getKeyUsage() throws DecodeException
	{
		DERObject obj;

		X509Extensions exts = cert.getTBSCertificate().getExtensions();
		if(exts == null)
			return -1;
		X509Extension ext = exts.getExtension(X509Extensions.KeyUsage);
		if(ext == null)
			return -1;
		obj = ext.getObject();
		if(obj == null)
			throw new DecodeException("bad extension");
		if(!(obj instanceof ASN1BitString))
			throw new DecodeException("bad extension");
		try {
			return ((ASN1BitString)obj).toDERBitString().getValue();
		}
		catch (ASN1Exception e) {
			throw new DecodeException("KeyUsage extension too big");
		}
	}
	
	/**
	 * Encodes tbs to bytes and resolves the algorithm identifier before delegating to the
	 * byte-array verify. An IOException while encoding gives 0; any other failure, including
	 * building the Algorithm, gives -1.
	 */
	public static int verify(DEREncodable tbs, AlgorithmIdentifier signalgo,
			byte[] signature, SubjectPublicKeyInfo pubkey, AlgorithmParameter otherparam)
	{
		byte[] tbsocts;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ASN1OutputStream asn1Out = new ASN1OutputStream(bOut);
		Algorithm algo;

		try {
			asn1Out.writeObject(tbs);
			tbsocts=bOut.toByteArray();
			algo = new Algorithm(signalgo);
		} catch (IOException e) {
			return 0;
		} catch (Exception e) {
			return -1;
		}

		return verify(tbsocts,algo,signature,pubkey,otherparam);
	}

	/**
	 * Hashes encodeValue, the DER encoding produced again, not the original input bytes. With
	 * SHA256 (value 2) the result is 32 bytes; any value other than 1, 2 or 3 throws
	 * IllegalArgumentException.
	 */
	public byte[] getThumbPrint(int algo) {
		Digest digest;
		switch (algo) {
			default:
				throw new IllegalArgumentException("bad hash algorithm");
			case SHA1:
				digest = new SHA1Digest();
				break;
			case SHA256:
				digest = new SHA256Digest();
				break;
			case SHA512:
				digest = new SHA512Digest();
				break;
		}
		digest.update(encodeValue, 0, encodeValue.length);
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		return hash;
	}

	public String getIssuerName(boolean forward, Map m) {
		return cert.getIssuer().ToString(forward, m);
	}
	
	public String getSubjectName(boolean forward, Map m) {
		return cert.getSubject().ToString(forward, m);
	}
	
	public BigInteger getSerialNumber() {
		return cert.getSerialNumber().getValue();
	}
	
	/**
	 * Returns an empty array, not null, when there are no extensions or no Extended Key Usage
	 * extension; otherwise one dotted OID string per key purpose, in encoded order.
	 */
	String[] getExtendedKeyUsage() throws DecodeException
	{
		DERObject obj;

		X509Extensions exts = cert.getTBSCertificate().getExtensions();
		if(exts == null)
			return new String[0];
		X509Extension ext = exts.getExtension(X509Extensions.ExtendedKeyUsage);
		if(ext == null)
			return new String[0];
		obj = ext.getObject();
		if(obj == null)
			throw new DecodeException("bad extension");
		if(!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");
		ExtendedKeyUsage eku = null;
		try {
			eku = new ExtendedKeyUsage((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e) {
			throw new DecodeException("bad Freshest CRL extension");
		}
		DERObjectIdentifier[] oids = eku.getKeyPurposeIdArray();
		String[] ret = new String[oids.length];
		for(int i=0; i<oids.length; i++)
		{
			ret[i]=oids[i].getId();
		}
		return ret;

	}

	// Returns 1 if the signature is valid, 0 if it is not, -1 for an unsupported algorithm.
	public static int verify(byte[] tbsocts, Algorithm signalgo,
			byte[] signature, SubjectPublicKeyInfo pubkey, AlgorithmParameter otherparam)
	{
		Digest digest;
		DSAPublicKeyParameters dsaparam;
		RSAKeyParameters pubParameters;
		RSASigner signer;
		DERInteger y;
		Algorithm pubkeyalgo;
		DSSParameter dssparam;
		String algo = signalgo.getId();
		boolean rsapkcs15, dsa;

		// Each branch picks a digest and marks the RSA PKCS#1 v1.5 path; only dsa_with_sha1 takes
		// the DSA path, and an unmatched identifier returns -1 before any key is examined.
		if (algo.equals(OID.md2WithRSAEncryption))
		{
			rsapkcs15 = true;
			dsa = false;
			digest = new MD2Digest();
		}
		else if (algo.equals("1.2.840.113549.1.1.3"))
		{
			rsapkcs15 = true;
			dsa = false;
			digest = new MD4Digest();
		}
		else if (algo.equals(OID.md5WithRSAEncryption))
		{
			rsapkcs15 = true;
			dsa = false;
			digest = new MD5Digest();
		}
		else if (algo.equals(OID.sha_1WithRSAEncryption))

		{
			rsapkcs15 = true;
			dsa = false;
			digest = new SHA1Digest();
		}
		else if (algo.equals(OID.sha224WithRSAEncryption))
		{
			rsapkcs15 = true;
			dsa = false;
			digest = new SHA224Digest();
		}
		else if (algo.equals(OID.sha256WithRSAEncryption))
		{
			rsapkcs15 = true;
			dsa = false;
			digest = new SHA256Digest();
		}
		else if (algo.equals(OID.sha384WithRSAEncryption))
		{
			rsapkcs15 = true;
			dsa = false;
			digest = new SHA384Digest();
		}
		else if (algo.equals(OID.sha512WithRSAEncryption))
		{
			rsapkcs15 = true;
			dsa = false;
			digest = new SHA512Digest();
		}
		else if (algo.equals(OID.dsa_with_sha1))
		{
			rsapkcs15 = false;
			dsa = true;
			digest = new SHA1Digest();
		}
		else 
			return -1;

		try
		{
			// The key is cast straight to a sequence of modulus and exponent; if the public key is
			// not RSA, the cast or parse throws and the catch below returns 0.
			if(rsapkcs15)
			{
				RSAPublicKeyStructure pubStruct = new RSAPublicKeyStructure((ASN1Sequence)pubkey.getPublicKey());
				pubParameters=new RSAKeyParameters(false,pubStruct.getModulus(),pubStruct.getPublicExponent());
				signer = new RSASigner(new RSAEngine(),digest);
				signer.init(false,pubParameters);
				signer.update(tbsocts,0,tbsocts.length);
				if (signer.verifySignature(signature))
					return 1;
				else
					return 0;
			}
			else if (dsa)
			{
				// The DSA path hashes the data itself; the 20-byte buffer matches the SHA-1
				// output, the only digest this path selects.
				digest.update(tbsocts,0,tbsocts.length);
				byte[] msg = new byte[20];
				digest.doFinal(msg,0);
				pubkeyalgo = new Algorithm(pubkey.getAlgorithmId());
				dssparam=null;
				if (pubkeyalgo.getId().equals(OID.dsa))
				{
					y=(DERInteger)pubkey.getPublicKey();
					// Domain parameters come from the key's own algorithm identifier first, then
					// from otherparam; with neither available the signature cannot be checked and
					// 0 is returned.
					if(pubkeyalgo.getParameter() instanceof DSSParameter)

					{
						dssparam = (DSSParameter)pubkeyalgo.getParameter();
					}
					else if (otherparam instanceof DSSParameter)
					{
						dssparam=(DSSParameter)otherparam;
					}
					else
					{
						return 0;
					}
					dsaparam = new DSAPublicKeyParameters(y.getValue(),
							new DSAParameters(dssparam.getP(),dssparam.getQ(),dssparam.getG()));

					DSASigner dsaSigner = new DSASigner();
					dsaSigner.init(false,dsaparam);

					ByteArrayInputStream bIn = new ByteArrayInputStream(signature);
					ASN1InputStream asnIn = new ASN1InputStream(bIn);
					// The signature bytes are DER-decoded as a sequence holding r and s before
					// being handed to the DSA signer.
					DssSigValue dsssignature =new DssSigValue((ASN1Sequence)asnIn.readObject());
					if (dsaSigner.verifySignature(msg,dsssignature.getR(),dsssignature.getS()))
						return 1;
					else
						return 0;
				}
				else
				{
					// A dsa_with_sha1 signature paired with a key whose algorithm is not DSA is
					// counted as invalid.
					return 0;
				}
			}
			else
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			// Every exception, including casts of malformed keys or signatures, is reported as an
			// invalid signature rather than an unsupported algorithm.
			return 0;
		}

	}

	boolean isSelfIssuedCert()
	{
		// Self-issued here means only that the issuer and subject names compare equal under
		// X509NameEqual; the signature is not checked.
		return BasicX509PubKeyCertPathValidator.X509NameEqual(cert.getIssuer(),cert.getSubject());
	}

	public byte[] getEncodeValue()
	{
		// Returns a copy, so callers cannot change the bytes that equals, getThumbPrint and the
		// encoders depend on.
		byte[] octs = new byte[encodeValue.length];
		for(int i=0; i<encodeValue.length; i++)
			octs[i] = encodeValue[i];
		return octs;
	}

	public byte[] getSubjectKeyId() throws DecodeException
	{
		try {
			// Any failure while extracting the key identifier is reported as a single
			// DecodeException.
			return cert.GetSubjectKeyId();
		}
		catch (Exception e) {
			throw new DecodeException("decode error");
		}
	}
	public X509CertificateStructure getX509CertificateStructure()
	{
		return cert;
	}

	public String getPEMEncodeValue() {
		return PEM.encode("CERTIFICATE", encodeValue, 0, encodeValue.length, 0);
	}
	
	/**
	 * Two wrappers are equal when their DER encodings match byte for byte, whichever constructor
	 * built them.
	 */
	public boolean equals(Object o) {
		if(o == null)
			return false;
		if(!(o instanceof X509PubKeyCertificate))
			return false;
		X509PubKeyCertificate other = (X509PubKeyCertificate)o;
		return Arrays.equals(encodeValue, other.encodeValue);
	}
	
	/**
	 * Parses encodeValue with the platform CertificateFactory; any failure, including an
	 * unavailable factory type, returns null instead of throwing.
	 */
	public X509Certificate ToX509Certificate() {
		try {
			ByteArrayInputStream bIn =
				new ByteArrayInputStream(encodeValue);
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			return (X509Certificate)cf.generateCertificate(bIn);
		} catch(Exception ex) {
			return null;
		}
	}
}
