/*
 * Builds, signs and checks one PKCS#7 signer record. Callers choose a digest and a signing
 * certificate. A sign method then either hashes the content into signed attributes or signs it
 * bare, and stores the signature in encryptedDigest. verify uses the same fields: it finds the
 * signer certificate, checks the RSA signature, then recursively checks countersignatures and any
 * time-stamp tokens held in the unsigned attributes. Time-stamped signing first signs, then posts
 * a SHA-1 imprint of the signature to a time-stamp server over HTTP and stores the checked token
 * as an unsigned attribute. toSignerInfo freezes the fields into a SignerInfo on its first call.
 */
package net.belrerix.jce;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.SSLHandshakeException;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERGeneralizedTime;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERNull;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSet;
import net.belrerix.asn1.DERUTCTime;
import net.belrerix.asn1.cms.Attribute;
import net.belrerix.asn1.cms.Attributes;
import net.belrerix.asn1.cms.ContentInfo;
import net.belrerix.asn1.cms.ESSCertID;
import net.belrerix.asn1.cms.IssuerAndSerialNumber;
import net.belrerix.asn1.cms.SignedData;
import net.belrerix.asn1.cms.SignerIdentifier;
import net.belrerix.asn1.cms.SignerInfo;
import net.belrerix.asn1.cms.SigningCertificate;
import net.belrerix.asn1.tsa.MessageImprint;
import net.belrerix.asn1.tsa.PKIStatusInfo;
import net.belrerix.asn1.tsa.TSTInfo;
import net.belrerix.asn1.tsa.TimeStampReq;
import net.belrerix.asn1.tsa.TimeStampResp;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.RSAPublicKeyStructure;
import net.belrerix.asn1.x509.SubjectPublicKeyInfo;
import net.belrerix.asn1.x509.Time;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.crypto.Digest;
import net.belrerix.crypto.digests.MD2Digest;
import net.belrerix.crypto.digests.MD5Digest;
import net.belrerix.crypto.digests.SHA1Digest;
import net.belrerix.crypto.digests.SHA224Digest;
import net.belrerix.crypto.digests.SHA256Digest;
import net.belrerix.crypto.digests.SHA384Digest;
import net.belrerix.crypto.digests.SHA512Digest;
import net.belrerix.crypto.engines.RSAEngine;
import net.belrerix.crypto.params.RSAKeyParameters;
import net.belrerix.crypto.params.RSAPrivateCrtKeyParameters;
import net.belrerix.crypto.signers.RSASigner;
import net.belrerix.secuInter.Algorithm;
import net.belrerix.secuInter.Signable;
import net.belrerix.secuInter.X509PubKeyCertificate;

/**
 * SimplePKCS7SignerInfo 类，是对SignerInfo类的简单封装，主要用在SimplePKCS7SignedData类中。
 * 一般情况下，并不需要直接得到该类，而是通过SimplePKCS7SignedData类对其间接操作。
 *
 */

public class SimplePKCS7SignerInfo {

    /**
     * Digest algorithm OIDs accepted by setDigestAlgorithm and matched against digAlgorithm in
     * every hashing branch below; every comparison is plain string equality on the dotted form.
     */
    public static final String MD2 = "1.2.840.113549.2.2";
    public static final String MD5 = "1.2.840.113549.2.5";
    public static final String SHA1 = "1.3.14.3.2.26";
    public static final String SHA224 = "2.16.840.1.101.3.4.2.4";
    public static final String SHA256 = "2.16.840.1.101.3.4.2.1";
    public static final String SHA384 = "2.16.840.1.101.3.4.2.2";
    public static final String SHA512 = "2.16.840.1.101.3.4.2.3";

    /**
     * Attribute type OIDs, matched by string against each attribute's type id when signing,
     * verifying or reading times back.
     */
    public static final String ContentTypeOID = 
	    "1.2.840.113549.1.9.3";
    public static final String MessageDigestOID = 
	    "1.2.840.113549.1.9.4";
    public static final String SigningTimeOID = 
	    "1.2.840.113549.1.9.5";
    public static final String CounterSignatureOID = 
	    "1.2.840.113549.1.9.6";
    public static final String RandomNonceOID = 
	    "1.2.840.113549.1.9.25.3";
    public static final String SequenceNumberOID = 
	    "1.2.840.113549.1.9.25.4";

    public static final String SigningCertificateOID = 
	    "1.2.840.113549.1.9.16.2.12";
    public static final String TimeStampTokenOID = 
	    "1.2.840.113549.1.9.16.2.14";
    /**
     * Signature algorithm OIDs that setCertificate stores in digEncryptionAlgorithm; verify and
     * getSignature accept only RSAEncryption.
     */
    private static final String RSAEncryption =
	    "1.2.840.113549.1.1.1";
    private static final String DSAwithSHA1 =
	    "1.2.840.10040.4.3";

    /**
     * Holds the result of toSignerInfo, or the SignerInfo passed to the wrapping constructor; once
     * set, it is returned unchanged.
     */
    private SignerInfo signInfo;
    /**
     * Signer identifier. setCertificate always sets the issuer and serial form, while a decoded
     * SignerInfo may carry either form, which isSignCertificate tells apart by getType().
     */
    SignerIdentifier sid;
    private AlgorithmIdentifier digAlgorithm;
    private Attributes authenticatedAttributes;
    private AlgorithmIdentifier digEncryptionAlgorithm;
    /**
     * Raw signature bytes produced by a sign method. Countersignatures and time-stamp imprints are
     * computed over these octets, so this must be set before getPKIXTSAResp or verify runs.
     */
    private ASN1OctetString encryptedDigest;
    private Attributes unauthenticatedAttributes;
    /**
     * Set by setCertificate; during verify, findSignCertificate keeps it, replaces it with a
     * matching chain entry, or sets it to null.
     */
    private X509Certificate signcert;

    /**
     * Certificates and CRLs taken from time-stamp tokens that passed verifyTimeStampToken. They
     * are appended on every successful check, never cleared, and read through getCounterSignCerts
     * and getCounterSignCRLs.
     */
    private ArrayList countersigncerts = new ArrayList();
    private ArrayList countersigncrls = new ArrayList();

    /**
     * Starts with SHA-1 as the digest, encoded without a parameters field; the signature algorithm
     * and signer id stay null until setCertificate is called.
     */
    public SimplePKCS7SignerInfo() {
	digAlgorithm = new AlgorithmIdentifier(SHA1);
    }

    /**
     * Wraps an already decoded SignerInfo. Keeping it in signInfo makes toSignerInfo return this
     * same object instead of rebuilding it; signcert stays null, so verify must find the
     * certificate in its chain.
     */
    public SimplePKCS7SignerInfo(SignerInfo s) {
	sid = s.getSID();
	digAlgorithm = s.getDigestAlgorithm();
	authenticatedAttributes = s.getAuthenticatedAttributes();
	digEncryptionAlgorithm = s.getDigestEncryptionAlgorithm();
	encryptedDigest = s.getEncryptedDigest();
	unauthenticatedAttributes = s.getUnauthenticatedAttributes();

	signInfo = s;
    }

    /**
     * Decodes one DER SignerInfo SEQUENCE from the stream, and turns I/O failures into
     * IllegalArgumentException. Unlike the SignerInfo constructor, this leaves signInfo null, so
     * toSignerInfo rebuilds from the decoded fields.
     */
    public SimplePKCS7SignerInfo(InputStream s) {
	try {
	    ASN1InputStream dIn = new ASN1InputStream(s);
	    SignerInfo signer = new SignerInfo((ASN1Sequence) dIn.readObject());

	    sid = signer.getSID();
	    digAlgorithm = signer.getDigestAlgorithm();
	    authenticatedAttributes = signer.getAuthenticatedAttributes();
	    digEncryptionAlgorithm = signer.getDigestEncryptionAlgorithm();
	    encryptedDigest = signer.getEncryptedDigest();
	    unauthenticatedAttributes = 
		    signer.getUnauthenticatedAttributes();
	}
	catch (IOException ex) {
	    throw new IllegalArgumentException("decode error");
	}

    }

    /**
     * SHA-family identifiers are built without a parameters field, while MD5 and MD2 get an
     * explicit NULL parameter; any other OID throws. setCertificate with a DSA certificate later
     * overwrites this choice with SHA-1, so call order matters.
     */
    public void setDigestAlgorithm(String algooid) {
        if (algooid.equals(SHA1) ||
            algooid.equals(SHA224) ||
            algooid.equals(SHA256) ||
            algooid.equals(SHA384) ||
            algooid.equals(SHA512)) {

    	    digAlgorithm = new AlgorithmIdentifier(algooid);
	}
	else if (algooid.equals(MD5) ||
            algooid.equals(MD2)) {

    	    digAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(algooid),
						   new DERNull());
	}
	else {
	    throw new IllegalArgumentException("unsupported  DigestAlgorithm");
	}
    }

    /**
     * 得到内容摘要算法OID
     * @return 内容摘要算法OID
     */
    public String getDigestAlgorithm() {

        if (digAlgorithm == null) return null;

	// Returns the dotted OID; for example, the default SHA-1 gives "1.3.14.3.2.26".
	return digAlgorithm.getObjectId().getId();
    }

    /**
     * 设置认证属性
     * @param type 认证属性oid
     * @param value 对应认证属性oid的值
     */
    public void addAuthenticatedAttributes(String type, DEREncodable value)
    {
	// The value becomes a one-element DERSet unless it is already an ASN1Set, which is then used
	// as the whole value set. The first call creates the Attributes container and later calls
	// append, so adding the same type twice yields two attributes.
	DERObjectIdentifier attrType = new DERObjectIdentifier(type);
	ASN1Set attrValues;

	if (value instanceof ASN1Set)
	    attrValues = (ASN1Set) value;
	else
	    attrValues = new DERSet(value);

	if (authenticatedAttributes == null) {
	    authenticatedAttributes = 
		new Attributes(new DERSet( new Attribute(attrType,
		    attrValues)));
	}
	else {
	    authenticatedAttributes.add(new Attribute(attrType, attrValues));
	}
    }

    /**
     * 设置签名时间认证属性，一般不需要调用此方法，如果要强制设置，可调用此方法。
     * 原型等价于 addAuthenticatedAttributes(SigningTimeOID,
     *	new Time(new Date()))
     */
    public void addSigningTime()
    {
	// getSigningTime reads this attribute back and accepts either UTCTime or GeneralizedTime
	// values.
	addAuthenticatedAttributes(SigningTimeOID, new Time(new Date()));
    }

    /**
     * 设置未认证属性
     * @param type 未认证属性oid
     * @param value 对应的未认证属性oid的值
     */
    public void addUnauthenticatedAttributes(String type, DEREncodable value)
    {
	// Uses the same wrapping rules as addAuthenticatedAttributes. getPKIXTSAResp stores the
	// time-stamp token through this, and these attributes are never part of the signed bytes.
	DERObjectIdentifier attrType = new DERObjectIdentifier(type);
	ASN1Set attrValues;

	if (value instanceof ASN1Set)
	    attrValues = (ASN1Set) value;
	else
	    attrValues = new DERSet(value);

	if (unauthenticatedAttributes == null) {
	    unauthenticatedAttributes = 
		new Attributes(new DERSet( new Attribute(attrType,
		    attrValues)));
	}
	else {
	    unauthenticatedAttributes.add(new Attribute(attrType, attrValues));
	}
    }

    /**
     * 按照codeing types的规则对认证属性进行排序
     */
    private void sortAuthenticatedAttributes() {
	if (authenticatedAttributes == null) return;

	// Both sign methods call this after adding content type and message digest and before
	// DER-encoding, so the signed bytes come from the sorted order.
	authenticatedAttributes.sort();
    }

    /**
     * 加入签名证书
     * @param cert 签名证书
     * @exception IllegalArgumentException 传入的证书不是签名证书或不支持的算法
     */
    public void setCertificate(X509Certificate cert) {
        String DSA = "1.2.840.10040.4.1";

	signcert = cert;

	X509CertificateStructure c;
	long ku;

	// Re-parses the encoded certificate with the ASN.1 library to read key usage, issuer, serial
	// and key algorithm; any decode failure becomes IllegalArgumentException, but signcert was
	// already assigned above.
	try {
	    ByteArrayInputStream bIn = new ByteArrayInputStream(
		cert.getEncoded());
	    ASN1InputStream dIn = new ASN1InputStream(bIn);
	    c = new X509CertificateStructure(
		(ASN1Sequence) dIn.readObject());
	    dIn.close();

	    ku = c.GetKeyUsage();
	}
	catch (Exception e) {
	    throw new IllegalArgumentException("decode error");
	}

	// 密钥用法必须包含签名相关的位
	if ((ku & (X509PubKeyCertificate.digitalSignature | X509PubKeyCertificate.nonRepudiation)) == 0) {
	    throw new IllegalArgumentException("not siganature cert");
	}
	    
	// The signer id built here is always issuer plus serial number, never a subject key
	// identifier.
	sid = new SignerIdentifier(new IssuerAndSerialNumber(c.getIssuer(),
							c.getSerialNumber()));

	// Maps the public key algorithm to the signature algorithm. RSA keys get RSAEncryption with a
	// NULL parameter and keep the chosen digest. DSA keys get DSAwithSHA1 and reset the digest to
	// SHA-1. Any other key type throws.
	String oid = c.getSubjectPublicKeyInfo().getAlgorithmId().
					getObjectId().getId();
        if (oid.equals(RSAEncryption)) {
	    digEncryptionAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(RSAEncryption),
						    new DERNull());
	}
        else if (oid.equals(DSA)) {
	    digEncryptionAlgorithm = 
		new AlgorithmIdentifier(DSAwithSHA1);
	    digAlgorithm = new AlgorithmIdentifier(SHA1);
	}
	else {
	    throw new IllegalArgumentException("unsupport algorithm");
	}

	signcert = cert;
    }

    /**
     * 得到签名证书
     * @return 签名证书对象
     */
    public X509Certificate getCertificate() {
	return signcert;
    }

    /**
     * 直接得到认证属性对象
     * @return 认证属性对象
     */
    public Attributes getAuthenticatedAttributes() {
	return authenticatedAttributes;
    }

    /**
     * 直接得到未认证属性对象
     * @return 未认证属性对象
     */
    public Attributes getUnauthenticatedAttributes() {
	return unauthenticatedAttributes;
    }

    /**
     * Decides whether cert belongs to this signer. A SigningCertificate signed attribute, when
     * present, decides alone: SHA-1 of the certificate encoding must equal the first ESSCertID
     * hash, and any issuer and serial it carries must match too. Without that attribute the check
     * falls back to sid. Any exception yields false.
     */
    private boolean isSignCertificate(X509Certificate cert) {
	if (cert == null) return false;
	try {

	    // No attributes, or an empty set, falls through to the sid comparison after this block.
	    if (authenticatedAttributes == null) {
	    }
	    else if (authenticatedAttributes.size() == 0) {
	    }
	    else {

		Attribute[] attr = authenticatedAttributes.getAttribute();
		Attribute a = null;
		int i;

		// Finds the first SigningCertificate attribute; if the loop ends with i equal to the array
		// length, none was found and the sid check below runs instead.
		for ( i = 0; i < attr.length; i++) {
		    a = attr[i];
		    if (a.getAttrType().getId().equals(SigningCertificateOID)) {
			break;
		    }
		}

		if (i == attr.length) {
		}
		else {
		    // Only the first value of the attribute, and the first ESSCertID inside it, are
		    // consulted.
		    SigningCertificate signingCert = new SigningCertificate(
			(ASN1Sequence) a.getAttrValues().getObjectAt(0));
		    ESSCertID certid = 
			signingCert.getCerts().getESSCertID()[0];

		    byte[] certhash = certid.getCertHash();
		    // A hash that is not 20 bytes long cannot be a SHA-1 value, so it is rejected before
		    // any hashing.
		    if (certhash.length != 20) return false;

		    Digest md = new SHA1Digest();
		    byte[] certblob = cert.getEncoded();

		    md.update(certblob, 0, certblob.length);
		    byte[] certhash2 = new byte[20];
		    md.doFinal(certhash2, 0);

		    if (!Arrays.equals(certhash, certhash2)) {
			return false;
		    }

		    // With no issuerSerial in the ESSCertID, the hash match alone identifies the
		    // certificate.
		    if (certid.getIssuerSerial() == null) {
			return true;
		    }

		    X509CertificateStructure x509struct = 
				CertUtil.X509Certificate_to_X509CertificateStructure(cert); 
		    if (x509struct == null) return false;

		    if (!certid.getIssuerSerial().getName().matchone(
				new GeneralName(x509struct.getIssuer())))
			return false;
			
		    if (!certid.getIssuerSerial().getSerialNumber().equals(
			    x509struct.getSerialNumber())) {
			return false;
		    }

		    return true;
		}
	    }

	    X509CertificateStructure c = 
			CertUtil.X509Certificate_to_X509CertificateStructure(cert);
	    if (c == null) return false;

	    // -1 表示 issuerAndSerialNumber 形式的签名者标识
	    if (sid.getType() == -1) {

		if ( (sid.getIssuerAndSerialNumber().getName()
			.equals(c.getIssuer())) &&
		     (sid.getIssuerAndSerialNumber().getSerialNumber()
			.equals(c.getSerialNumber()))) {

		    return true;
		}
	    }
	    else {
		// Subject key identifier form: a certificate with an empty identifier never matches.
		byte[] skid = c.GetSubjectKeyId();
		if (skid.length == 0) return false;

		return Arrays.equals(skid,
		    sid.getSubjectKeyIdentifier().getOctets());

	    }
	}
        catch (Exception ex) {
	    return false;
	}
	return false;
    }

    /**
     * Keeps the current signcert if it already matches. Otherwise it takes the first X509 entry in
     * the chain that matches, skipping other certificate types. signcert ends null when nothing
     * matches, and verify turns that into SignCertNotFoundException.
     */
    private void findSignCertificate(Certificate[] chain) {

	if (isSignCertificate(signcert)) return;

	if (chain == null) {
	    signcert = null;
	    return;
	}

	for ( int i = 0; i < chain.length; i++) {
	    if (!(chain[i] instanceof X509Certificate)) continue;

	    if (isSignCertificate((X509Certificate)chain[i])) {
		signcert = (X509Certificate) chain[i];
		return;
	    }
	}

	signcert = null;
	return;
    }


    /**
     * Checks the signature over content, using certificates from chain. Returns false for a
     * non-RSA signer, an unknown digest, a failed hash or signature check, or any unexpected
     * exception. Throws only when the signer certificate is missing, or when a countersignature or
     * time-stamp token fails after the main signature passed.
     */
    public boolean verify(byte[] content, Certificate[] chain) throws
	SignCertNotFoundException, CounterSignatureVerifyFailException, 
	TimeStampTokenVerifyFailException
    {
	boolean ret;
	RSASigner rsa;
	X509CertificateStructure x509struct;

	try {
	    String signalgo = digEncryptionAlgorithm.getObjectId().getId();
	    String digalgooid = digAlgorithm.getObjectId().getId();
	    
	    // DSA, and every algorithm other than RSAEncryption, gives false without any check.
	    if (signalgo.equals(DSAwithSHA1)) return false;
	    else if (!signalgo.equals(RSAEncryption)) return false;

	    Digest digest;

	    // The digest chosen from digAlgorithm feeds RSASigner, which hashes whatever is passed to
	    // update before checking the signature against it.
	    if (digalgooid.equals(MD2)) {
		digest = new MD2Digest();
	    }
	    else if (digalgooid.equals(MD5)) {
		digest = new MD5Digest();
	    }
	    else if (digalgooid.equals(SHA1)) {
		digest = new SHA1Digest();
	    }
	    else if (digalgooid.equals(SHA224)) {
		digest = new SHA224Digest();
	    }
	    else if (digalgooid.equals(SHA256)) {
		digest = new SHA256Digest();
	    }
	    else if (digalgooid.equals(SHA384)) {
		digest = new SHA384Digest();
	    }
	    else if (digalgooid.equals(SHA512)) {
		digest = new SHA512Digest();
	    }
	    else {
		return false;
	    }

	    rsa = new RSASigner(new RSAEngine(), digest);

	    // Must run before the key is read, because it may replace signcert with a chain entry.
	    findSignCertificate(chain);
	    if (signcert == null) {
		throw new SignCertNotFoundException();
	    }

	    x509struct = CertUtil.X509Certificate_to_X509CertificateStructure(signcert);
	    if (x509struct == null) return false;

	    // The RSA modulus and public exponent are read straight from the certificate's
	    // SubjectPublicKeyInfo.
	    SubjectPublicKeyInfo pkinfo = x509struct.getSubjectPublicKeyInfo();
	    RSAPublicKeyStructure rsapk = 
		new RSAPublicKeyStructure((ASN1Sequence)pkinfo.getPublicKey());

	    rsa.init(false, new RSAKeyParameters(false, rsapk.getModulus(),
		rsapk.getPublicExponent()));

	    // No signed attributes: the signature covers the raw content bytes directly, matching the
	    // bare branch of sign.
	    if (authenticatedAttributes == null) {
		rsa.update(content, 0, content.length);

		ret = rsa.verifySignature(encryptedDigest.getOctets());

		if (!ret) {
		    return false;
		}

		if (!verifyCounterSignature(chain)) {
		    throw new CounterSignatureVerifyFailException();
		}	

		if (!verifyTimeStampToken(chain)) {
		    throw new TimeStampTokenVerifyFailException();
		}	

		return true;
	    }
	    else if (authenticatedAttributes.size() == 0) {
		rsa.update(content, 0, content.length);

		ret = rsa.verifySignature(encryptedDigest.getOctets());

		if (ret == false) {
		    return false;
		}

		if (!verifyCounterSignature(chain)) {
		    throw new CounterSignatureVerifyFailException();
		}	

		if (!verifyTimeStampToken(chain)) {
		    throw new TimeStampTokenVerifyFailException();
		}	

		return true;
	    }
	    
	    byte[] mdvalue = null;


	    // Takes the first messageDigest attribute. A value that is not an octet string fails at
	    // once, and a missing attribute leaves mdvalue null.
	    Attribute[] attr = authenticatedAttributes.getAttribute();
	    Attribute a = null;

	    for (int i = 0; i < attr.length; i++) {
		a = attr[i];

		if (!a.getAttrType().getId().equals(MessageDigestOID)) {
		    continue;
		}

		ASN1Set attrValues = a.getAttrValues();

	        DEREncodable d = attrValues.getObjectAt(0);
	        if (!(d instanceof ASN1OctetString)) {
		    return false;
	        }

	        ASN1OctetString octs = (ASN1OctetString) d;
	        mdvalue = octs.getOctets();
		break;
	    }

	    if (mdvalue == null) {
		return false;
	    }

	    byte[] hash;
	    Digest digest1;

	    // Buffer sizes match each digest's output length, for example 32 bytes for SHA-256 and 64
	    // for SHA-512; doFinal writes exactly that many bytes from offset 0.
	    if (digalgooid.equals(MD2)) {
		hash = new byte[16];
		digest1 = new MD2Digest();
	    }
	    else if (digalgooid.equals(MD5)) {
		hash = new byte[16];
		digest1 = new MD5Digest();
	    }
	    else if (digalgooid.equals(SHA1)) {
		hash = new byte[20];
		digest1 = new SHA1Digest();
	    }
	    else if (digalgooid.equals(SHA224)) {
		hash = new byte[28];
		digest1 = new SHA224Digest();
	    }
	    else if (digalgooid.equals(SHA256)) {
		hash = new byte[32];
		digest1 = new SHA256Digest();
	    }
	    else if (digalgooid.equals(SHA384)) {
		hash = new byte[48];
		digest1 = new SHA384Digest();
	    }
	    else if (digalgooid.equals(SHA512)) {
		hash = new byte[64];
		digest1 = new SHA512Digest();
	    }
	    else {
		return false;
	    }

	    digest1.update(content, 0, content.length);
	    digest1.doFinal(hash, 0);

	    // The stored digest must equal a fresh hash of content before the signature itself is
	    // checked.
	    if (!Arrays.equals(mdvalue, hash)) {
		return false;
	    }

	    // The signature is checked over the DER encoding of the attribute set as decoded, not over
	    // the content; this mirrors the tobesign built in sign.
	    ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
	    DEROutputStream d1Out = new DEROutputStream(b1Out);

	    d1Out.writeObject(authenticatedAttributes);
	    byte[] tobesign = b1Out.toByteArray();

	    rsa.update(tobesign, 0, tobesign.length);
	    ret = rsa.verifySignature(encryptedDigest.getOctets());

	    if (ret == true) {

		// Countersignatures and time-stamp tokens are checked only after the main signature
		// passes, and their failures surface as exceptions rather than false.
		if (!verifyCounterSignature(chain)) {
		    throw new CounterSignatureVerifyFailException();
		}	

		if (!verifyTimeStampToken(chain)) {
		    throw new TimeStampTokenVerifyFailException();
		}	
		return true;
	    }
	    else {
		return false;
	    }
	}
	catch (SignCertNotFoundException ex1) {
	    throw ex1;
	}
	catch (CounterSignatureVerifyFailException ex2) {
	    throw ex2;
	}
	catch (TimeStampTokenVerifyFailException ex3) {
	    throw ex3;
	}
	catch (Exception e) {
	    return false;
	}
    }

    /**
     * Resolves a JCA Signature for the chosen digest with RSA. provider may be null for the
     * default lookup, a provider name, or a Provider whose name is used for the lookup. Returns
     * null for a non-RSA signer, an unmatched digest, or any lookup failure such as an unknown
     * algorithm or provider; sign then falls back to its own RSA code.
     */
    private Signature getSignature(Object provider) {
	try {
	    String signalgo = digEncryptionAlgorithm.getObjectId().getId();
	    String digalgooid = digAlgorithm.getObjectId().getId();
	    Signature sign;
	    
	    if (!signalgo.equals(RSAEncryption)) return null;

	    if (digalgooid.equals(MD2)) {
		if (provider == null)
		    sign = Signature.getInstance("MD2WithRSA");
		else if (provider instanceof String)
		    sign = Signature.getInstance("MD2WithRSA", (String)provider);
		else
		    sign = Signature.getInstance("MD2WithRSA", ((Provider)provider).getName());
		return sign;
	    }
	    else if (digalgooid.equals(MD5)) {
		if (provider == null)
		    sign = Signature.getInstance("MD5WithRSA");
		else if (provider instanceof String)
		    sign = Signature.getInstance("MD5WithRSA", (String)provider);
		else
		    sign = Signature.getInstance("MD5WithRSA", ((Provider)provider).getName());
		return sign;
	    }
	    else if (digalgooid.equals(SHA1)) {
		if (provider == null)
		    sign = Signature.getInstance("SHA1WithRSA");
		else if (provider instanceof String)
		    sign = Signature.getInstance("SHA1WithRSA", (String)provider);
		else
		    sign = Signature.getInstance("SHA1WithRSA", ((Provider)provider).getName());
		return sign;
	    }
	    else if (digalgooid.equals(SHA224)) {
		if (provider == null)
		    sign = Signature.getInstance("SHA224WithRSA");
		else if (provider instanceof String)
		    sign = Signature.getInstance("SHA224WithRSA", (String)provider);
		else
		    sign = Signature.getInstance("SHA224WithRSA", ((Provider)provider).getName());
		return sign;
	    }
	    else if (digalgooid.equals(SHA256)) {
		if (provider == null)
		    sign = Signature.getInstance("SHA256WithRSA");
		else if (provider instanceof String)
		    sign = Signature.getInstance("SHA256WithRSA", (String)provider);
		else
		    sign = Signature.getInstance("SHA256WithRSA", ((Provider)provider).getName());
		return sign;
	    }
	    else if (digalgooid.equals(SHA384)) {
		if (provider == null)
		    sign = Signature.getInstance("SHA384WithRSA");
		else if (provider instanceof String)
		    sign = Signature.getInstance("SHA384WithRSA", (String)provider);
		else
		    sign = Signature.getInstance("SHA384WithRSA", ((Provider)provider).getName());
		return sign;
	    }
	    else if (digalgooid.equals(SHA512)) {
		if (provider == null)
		    sign = Signature.getInstance("SHA512WithRSA");
		else if (provider instanceof String)
		    sign = Signature.getInstance("SHA512WithRSA", (String)provider);
		else
		    sign = Signature.getInstance("SHA512WithRSA", ((Provider)provider).getName());
		return sign;
	    }
	}
	catch (Exception e) {
	}
	return null;
    }

    /**
     * Signs the octet-string content of contentinfo. Signed attributes are used when the caller
     * already added some or the content type is not pkcs7_data: content type and message digest
     * are added, the set is sorted, and its DER encoding is signed. Otherwise the raw content is
     * signed. The result is stored in encryptedDigest.
     */
    private boolean sign(ContentInfo contentinfo, Signature sign,
	    PrivateKey privkey) {

	String signalgo = digEncryptionAlgorithm.getObjectId().getId();
	String digalgooid = digAlgorithm.getObjectId().getId();
	DEREncodable c;

	byte[] content;
	byte[] tobesign = null;

	try {
	    // Only content held as an octet string can be signed; null or any other content returns
	    // false.
	    if (contentinfo == null) return false;

	    DERObjectIdentifier type = contentinfo.getContentType();
	    c = contentinfo.getContent();
	    if (c == null) return false;

	    if (!(c instanceof ASN1OctetString)) return false;

	    ASN1OctetString octs = (ASN1OctetString) c;
	    content = octs.getOctets();

	    String pkcs7_data = "1.2.840.113549.1.7.1";

	    // Example: plain data with no earlier attributes signs the content bytes, while any other
	    // content type, or a single caller-added attribute, switches to the attribute path.
	    if (((authenticatedAttributes != null) &&
		(authenticatedAttributes.size() != 0)) ||
		!type.getId().equals(pkcs7_data)) {

		// 要分配认证属性
		addAuthenticatedAttributes(ContentTypeOID, type);

		byte[] hash;
		Digest md;

		// Same digest table as verify. An unlisted digest returns false before anything is signed,
		// even though the content type attribute has already been added.
		if (digalgooid.equals(MD2)) {
		    hash = new byte[16];
		    md = new MD2Digest();
		}
		else if (digalgooid.equals(MD5)) {
		    hash = new byte[16];
		    md = new MD5Digest();
		}
		else if (digalgooid.equals(SHA1)) {
		    hash = new byte[20];
		    md = new SHA1Digest();
		}
		else if (digalgooid.equals(SHA224)) {
		    hash = new byte[28];
		    md = new SHA224Digest();
		}
		else if (digalgooid.equals(SHA256)) {
		    hash = new byte[32];
		    md = new SHA256Digest();
		}
		else if (digalgooid.equals(SHA384)) {
		    hash = new byte[48];
		    md = new SHA384Digest();
		}
		else if (digalgooid.equals(SHA512)) {
		    hash = new byte[64];
		    md = new SHA512Digest();
		}
		else {
		    return false;
		}

		md.update(content, 0, content.length);
		md.doFinal(hash, 0);

		addAuthenticatedAttributes(MessageDigestOID,
					    new DEROctetString(hash));

		// 认证属性加入完毕，按codeing types的规则对认证属性进行排序
		sortAuthenticatedAttributes();

		ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
		DEROutputStream d1Out = new DEROutputStream(b1Out);

		d1Out.writeObject(authenticatedAttributes);
		// 得到要签的认证属性
		tobesign = b1Out.toByteArray();
		b1Out.close();
	    }
	    else {
		tobesign = content;
	    }

	}
	catch (Exception e) {
	    return false;
	}

	// A null Signature from getSignature is turned into an exception, so one fallback handles both
	// a missing provider and a signing error.
	try {
	    if (sign == null)
		throw new Exception();

	    sign.initSign(privkey);
	    sign.update(tobesign);
	    encryptedDigest = new DEROctetString(sign.sign());

	    return true;
	}
	catch (Exception e) {
	    // Fallback: only an RSA signer with a CRT private key can be signed in-process with the
	    // library RSASigner; other key types return false.
	    if (!signalgo.equals(RSAEncryption)) return false;

	    if (privkey instanceof RSAPrivateCrtKey) {
		try {
		    RSAPrivateCrtKey rsaprivkey = (RSAPrivateCrtKey)privkey;
		    RSAPrivateCrtKeyParameters rsaprivkeyparam =
			new RSAPrivateCrtKeyParameters(
			    rsaprivkey.getModulus(),
			    rsaprivkey.getPublicExponent(),
			    rsaprivkey.getPrivateExponent(),
			    rsaprivkey.getPrimeP(),
			    rsaprivkey.getPrimeQ(),
			    rsaprivkey.getPrimeExponentP(),
			    rsaprivkey.getPrimeExponentQ(),
			    rsaprivkey.getCrtCoefficient());

		    Digest digest;
		    if (digalgooid.equals(MD2)) {
			digest = new MD2Digest();
		    }
		    else if (digalgooid.equals(MD5)) {
			digest = new MD5Digest();
		    }
		    else if (digalgooid.equals(SHA1)) {
			digest = new SHA1Digest();
		    }
		    else if (digalgooid.equals(SHA224)) {
			digest = new SHA224Digest();
		    }
		    else if (digalgooid.equals(SHA256)) {
			digest = new SHA256Digest();
		    }
		    else if (digalgooid.equals(SHA384)) {
			digest = new SHA384Digest();
		    }
		    else if (digalgooid.equals(SHA512)) {
			digest = new SHA512Digest();
		    }
		    else {
			return false;
		    }

		    // RSASigner hashes tobesign with the same digest the JCA path would have used, and
		    // generateSignature produces the stored value.
		    RSASigner rsa = new RSASigner(new RSAEngine(), digest);
		    rsa.init(true, rsaprivkeyparam);
		    rsa.update(tobesign, 0, tobesign.length);

		    byte[] signature = rsa.generateSignature();
		    encryptedDigest = new DEROctetString(signature);

		    return true;
		}
		catch (Exception ex2) {
		    return false;
		}
	    }
	}
	return false;
    }

    /**
     * 签名 contentinfo, 使用默认的 provider 签名。
     * @param contentinfo 被签名的内容
     * @param signkey 私钥
     * @return 签名成功返回 true ,否则返回 false
     */
    boolean sign(ContentInfo contentinfo, PrivateKey signkey) {

	return sign(contentinfo, getSignature(null), signkey);
    }

    /**
     * 签名 contentinfo, 使用指定名称的 provider 签名。
     * @param contentinfo 被签名的内容
     * @param signkey 私钥
     * @param provider provider
     * @return 签名成功返回 true ,否则返回 false
     */
    boolean sign(ContentInfo contentinfo, PrivateKey signkey, String provider) {

	return sign(contentinfo, getSignature(provider), signkey);
    }

    /**
     * 签名 contentinfo, 使用指定的 provider 签名。
     * @param contentinfo 被签名的内容
     * @param signkey 私钥
     * @param provider provider
     * @return 签名成功返回 true ,否则返回 false
     */
    boolean sign(ContentInfo contentinfo, PrivateKey signkey, Provider provider) {

	return sign(contentinfo, getSignature(provider), signkey);
    }

    /**
     * Builds the SignerInfo from the current fields on the first call and caches it. Later
     * changes, such as a time-stamp token added afterwards, are not reflected, so call this only
     * after signing and time-stamping are done.
     */
    public SignerInfo toSignerInfo() {

	if (signInfo == null) {
	    signInfo = new SignerInfo(
		sid,
		digAlgorithm,
		authenticatedAttributes,
		digEncryptionAlgorithm,
		encryptedDigest,
		unauthenticatedAttributes);
	}

	return signInfo;
    }

    /**
     * Returns the date of the first signing-time attribute; a value that is neither UTCTime nor
     * GeneralizedTime gives null, as does a missing attribute.
     */
    public Date getSigningTime() {
	if (authenticatedAttributes == null) {
	    return null;
	}
	else {
	    Attribute[] attrs = authenticatedAttributes.getAttribute();
	    int i;

	    for ( i = 0; i < attrs.length; i++) {
		Attribute attr = attrs[i];
		if (attr.getAttrType().getId().equals(SigningTimeOID)) {
		    Time signTime;

		    if (attr.getAttrValues().getObjectAt(0) instanceof DERUTCTime) {
			signTime = new Time((DERUTCTime) attr.getAttrValues().getObjectAt(0));
		    }
		    else if (attr.getAttrValues().getObjectAt(0) instanceof DERGeneralizedTime) {
			signTime = new Time((DERGeneralizedTime) attr.getAttrValues().getObjectAt(0));
		    }
		    else {
			return null;
		    }

		    return signTime.getDate();
		}
	    }
	}

	return null;
    }
    
    /**
     * Reads the generation time from the first time-stamp token in the unsigned attributes. The
     * token must be a ContentInfo with the expected content type OID, and its content is parsed as
     * SignedData whose encapsulated bytes must decode as TSTInfo. A TSTInfo decode failure returns
     * null.
     */
    public Date getTSATimeStamp() {
	if (unauthenticatedAttributes == null) {
	    return null;
	}
	else {
	    Attribute[] attrs = unauthenticatedAttributes.getAttribute();
	    int i;

	    for ( i = 0; i < attrs.length; i++) {
		Attribute attr = attrs[i];
		if (attr.getAttrType().getId().equals(TimeStampTokenOID)) 
		    {
			ContentInfo timeStampToken = new ContentInfo(
			    (ASN1Sequence) attr.getAttrValues().getObjectAt(0));
		        if (timeStampToken == null)
				return null;

		        if (!timeStampToken.getContentType().getId().equals(
				"1.2.840.113549.1.7.2"))
			    return null;

		        if (timeStampToken.getContent() == null)
			    return null;

		        SimplePKCS7SignedData signedData = new SimplePKCS7SignedData(
			    new SignedData(
			    (ASN1Sequence)timeStampToken.getContent()));

		        try {
			    ByteArrayInputStream bais = new ByteArrayInputStream(signedData.getContent());
			    ASN1InputStream asni = new ASN1InputStream(bais);

			    TSTInfo tstinfo = new TSTInfo(
				(ASN1Sequence) asni.readObject());

			    asni.close();

			    return tstinfo.getGenTime().getDate();
			}
		        catch (Exception ex) {
			    return null;
			}
		    }
	    }
	}

	return null;
    }

    /**
     * Always throws TSATimeStampException, whatever the arguments; the same holds for both
     * overloads below.
     */
    boolean signWithMSTSATimeStamp(URL TsaURL, ContentInfo contentinfo, 
	PrivateKey signkey, Provider provider) throws TSATimeStampException {
	
	throw new TSATimeStampException("don't support signWithMSTSATimeStamp");
    }

    boolean signWithMSTSATimeStamp(URL TsaURL, ContentInfo contentinfo, 
	PrivateKey signkey, String provider) throws TSATimeStampException {
	
	throw new TSATimeStampException("don't support signWithMSTSATimeStamp");
    }

    boolean signWithMSTSATimeStamp(URL TsaURL, ContentInfo contentinfo, 
	PrivateKey signkey) throws TSATimeStampException {
	
	throw new TSATimeStampException("don't support signWithMSTSATimeStamp");
    }

    /**
     * Filled by verifyTimeStampToken; empty until a verify call has passed a token check.
     */
    Certificate[] getCounterSignCerts() {
	return (Certificate[]) countersigncerts.toArray(new Certificate[0]);
    }

    X509CRL[] getCounterSignCRLs() {
	return (X509CRL[]) countersigncrls.toArray(new X509CRL[0]);
    }

    /**
     * A countersignature attribute may hold several SignerInfo values. Each value is verified
     * recursively as a full signer over this signer's encryptedDigest octets, using the same
     * chain. The first failed value returns false, and exceptions from the nested verify
     * propagate.
     */
    private boolean verifyCounterSignature(Certificate[] chain) throws
	SignCertNotFoundException, CounterSignatureVerifyFailException,
	TimeStampTokenVerifyFailException {

	if (unauthenticatedAttributes == null) {
	    return true;
	}
	else if (unauthenticatedAttributes.size() == 0) {
	    return true;
	}

	Attribute[] attr = unauthenticatedAttributes.getAttribute();

	for (int i = 0; i < attr.length; i++) {
	    Attribute a = attr[i];
	    if (a.getAttrType().getId().equals(CounterSignatureOID)) {
		SignerInfo si;
		ASN1Set set = a.getAttrValues();

		for (int j = 0; j < set.size(); j++) {
		    si = new SignerInfo(
			    (ASN1Sequence) set.getObjectAt(j));

		    SimplePKCS7SignerInfo si2 = new SimplePKCS7SignerInfo(si);
		    boolean b;

		    b = si2.verify(encryptedDigest.getOctets(), chain);

		    if (b == false) {
			return false;
		    }
		}

	    }
	}

	return true;
    }

    /**
     * For every time-stamp token attribute, decodes the token, merges chain into its certificates,
     * and checks that the TSTInfo imprint equals a hash of encryptedDigest under the imprint's own
     * algorithm. It then verifies the token's signature. Any failed step returns false.
     * Certificates and CRLs reach the countersign lists only after every token passes, and only
     * those of the last token checked.
     */
    private boolean verifyTimeStampToken(Certificate[] chain) throws
	SignCertNotFoundException, CounterSignatureVerifyFailException,
	TimeStampTokenVerifyFailException {

	X509CRL[] crls = null;
	Certificate[] certs = null;

	if (unauthenticatedAttributes == null) {
	    return true;
	}
	else if (unauthenticatedAttributes.size() == 0) {
	    return true;
	}

	Attribute[] attr = unauthenticatedAttributes.getAttribute();

	for (int i = 0; i < attr.length; i++) {
	    Attribute a = attr[i];
	    if (a.getAttrType().getId().equals(TimeStampTokenOID)) 
	    {
		ContentInfo timeStampToken = new ContentInfo(
		    (ASN1Sequence) a.getAttrValues().getObjectAt(0));
		if (timeStampToken == null)
		    return false;

		if (!timeStampToken.getContentType().getId().equals(
			"1.2.840.113549.1.7.2"))
		    return false;

		if (timeStampToken.getContent() == null) { 
		    return false;
		}

		SimplePKCS7SignedData signedData = new SimplePKCS7SignedData(
		    new SignedData(
		    (ASN1Sequence)timeStampToken.getContent()));
		crls = signedData.getCRLs();
		certs = signedData.getCertificates();

		// Adding chain lets the token's own verify find certificates the token omits; certs and
		// crls were read before this, so they hold only what the token embeds.
		signedData.addCertficates(chain);

		try {
		    ByteArrayInputStream bais = new ByteArrayInputStream(signedData.getContent());
		    ASN1InputStream asni = new ASN1InputStream(bais);

		    TSTInfo tstinfo = new TSTInfo(
			(ASN1Sequence) asni.readObject());

		    asni.close();

		    MessageImprint mi = tstinfo.getMessageImprint();
		    String hashOid = mi.getAlgorithmId().getObjectId().getId();

		    byte[] hash;
                    Digest md = null;

		    if (hashOid.equals(SHA1)) {
			hash = new byte[20];
			md = new SHA1Digest();
		    }
		    else if (hashOid.equals(MD2)) {
			hash = new byte[16];
			md = new MD2Digest();
		    }
		    else if (hashOid.equals(MD5)) {
			hash = new byte[16];
			md = new MD5Digest();
		    }
		    else if (hashOid.equals(SHA224)) {
			hash = new byte[28];
			md = new SHA224Digest();
		    }
		    else if (hashOid.equals(SHA256)) {
			hash = new byte[32];
			md = new SHA256Digest();
		    }
		    else if (hashOid.equals(SHA384)) {
			hash = new byte[48];
			md = new SHA384Digest();
		    }
		    else if (hashOid.equals(SHA512)) {
			hash = new byte[64];
			md = new SHA512Digest();
		    }
		    else {
			return false;
		    }

		    // Example: an imprint algorithm of SHA-256 makes this a 32-byte hash of the signature
		    // value, compared byte for byte with the imprint digest.
		    md.update(encryptedDigest.getOctets(), 0, encryptedDigest.getOctets().length);
		    md.doFinal(hash, 0);

		    //验证
		    if (!Arrays.equals(mi.getDigest(), hash)) {
			return false;
		    }
		}
		catch (Exception ex) {
		    return false;
		}

		// The token's signature is checked last, against its embedded certificates plus chain.
		boolean b = signedData.verify();

		if (b == false) {
		    return false;
		}
	    }
        }

	if (certs != null) {
	    for (int i = 0; i < certs.length; i++) {
		countersigncerts.add(certs[i]);
	    }
	}

	if (crls != null) {
	    for (int i = 0; i < crls.length; i++) {
		countersigncrls.add(crls[i]);
	    }
	}

        return true;
    }

    /**
     * Requests a time-stamp token over encryptedDigest, checks it, and stores it as an unsigned
     * attribute, so a sign method must run first. Returns false for a non-200 status, an HTML or
     * unlabelled reply, a missing or zero Content-Length, a short body, a non-zero PKI status, a
     * mismatched imprint, nonce or policy, or a failed token signature. Network and parse errors
     * propagate as exceptions.
     */
    private boolean getPKIXTSAResp(URL TsaURL, String TsaPolicyId) throws 
	IOException {

	// The imprint is always a 20-byte SHA-1 value, whatever digest the signature itself used.
	byte[] hash = new byte[20];

	MessageImprint messhash;

	try {
	    Digest md = new SHA1Digest();
	    md.update(encryptedDigest.getOctets(), 0, encryptedDigest.getOctets().length);
	    md.doFinal(hash, 0);
	    
	    messhash = new MessageImprint(
		new AlgorithmIdentifier(SHA1), hash);
	}
	catch (Exception e) {
	    return false;
	}

        SecureRandom rnd = new SecureRandom();
        // A 128-bit random nonce ties the reply to this request; it is compared with the TSTInfo
        // nonce below.
        BigInteger nonce = new BigInteger(128, rnd);

	DERObjectIdentifier reqPolicy;
	if (TsaPolicyId == null) {
	    reqPolicy = null;
	}
	else {
	    reqPolicy = new DERObjectIdentifier(TsaPolicyId);
	}

	// Version 1 request carrying the imprint, the optional policy and the nonce, with no
	// extensions.
	TimeStampReq timeStampReq = new TimeStampReq(
	    new DERInteger(1),
	    messhash,
	    reqPolicy,
	    new DERInteger(nonce),
	    true,
	    null);

	ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
	DEROutputStream d1Out = new DEROutputStream(b1Out);

	d1Out.writeObject(timeStampReq);
	byte[] b1 = b1Out.toByteArray();

	HttpURLConnection conn = (HttpURLConnection) TsaURL.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/timestamp-query");
	conn.setDoOutput(true);

	conn.connect();

        OutputStream osw = conn.getOutputStream();

        BufferedOutputStream bouts = new BufferedOutputStream(osw);

        bouts.write(b1);
        bouts.flush();
        osw.close();

	if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
	    conn.disconnect();
	    return false;
	}

        String contentType = conn.getHeaderField("Content-Type");

	if (contentType != null) {
	    // Any Content-Type other than text/html is read as a binary reply; text/html and a missing
	    // header both end in the false return after this block.
	    if ( !(contentType.trim().toLowerCase().equals("text/html")) ) {
		String nLenStr = conn.getHeaderField("Content-Length");

		if (null == nLenStr) {
		    conn.disconnect();
		    return false;
		}

		// The body is read byte by byte for exactly Content-Length bytes, and fewer available
		// bytes return false; a non-numeric length throws NumberFormatException to the caller.
		int nLen = Integer.parseInt(nLenStr);
		if (nLen == 0) {
		    conn.disconnect();
		    return false;
		}
		byte[] respBytes = new byte[nLen];

		BufferedInputStream bis = new BufferedInputStream(
		    conn.getInputStream());

		for (int i = 0; i < nLen; i++) {
		    int ic;

		    if (-1 == (ic = bis.read())) {
			bis.close();
			conn.disconnect();
			return false;
		    }

		    respBytes[i] = (byte) ic;
		}

		bis.close();
		conn.disconnect();

		ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		ASN1InputStream asni = new ASN1InputStream(bais);

		TimeStampResp timeStampResp = new TimeStampResp(
		    (ASN1Sequence) asni.readObject());

		asni.close();

		PKIStatusInfo status = timeStampResp.getStatusInfo();

		// Any status value other than 0 returns false.
		if (status.getStatus().getValue().intValue() != 0) {
		return false;
		}

		ContentInfo timeStampToken = timeStampResp.getTimeStampToken();
		if (timeStampToken == null)
		    return false;
		if (!timeStampToken.getContentType().getId().equals("1.2.840.113549.1.7.2"))
		    return false;
		if (timeStampToken.getContent() == null) 
		    return false;

		SimplePKCS7SignedData signedData = new SimplePKCS7SignedData(
		    new SignedData(
		    (ASN1Sequence)timeStampToken.getContent()));

	    ByteArrayInputStream bais2 = new ByteArrayInputStream(signedData.getContent());
	    ASN1InputStream asni2 = new ASN1InputStream(bais2);

	    TSTInfo tstinfo = new TSTInfo(
		(ASN1Sequence) asni2.readObject());

	    asni2.close();

        MessageImprint messhash2 = tstinfo.getMessageImprint();

        // The reply must echo a SHA-1 imprint of the very hash sent and the same nonce, and a
        // requested policy must come back unchanged.
        if (!messhash2.getAlgorithmId().getObjectId().getId().equals(SHA1))
        return false;

	if (!Arrays.equals(messhash2.getDigest(), hash))
	    return false;

	if (!tstinfo.getNonce().getValue().equals(nonce))
	    return false;

	if (TsaPolicyId != null) {
	    if (!tstinfo.getTSAPolicyId().getId().equals(TsaPolicyId))
		return false;
	}

	{
	    try {
		if (!signedData.verify()) {
		    return false;
		}
	    }
	    catch (Exception e) {
		return false;
	    }
	}

	// Only a fully checked token is stored. It goes into the unsigned attributes, so the existing
	// signature stays valid.
	addUnauthenticatedAttributes(TimeStampTokenOID, timeStampToken);

	return true;

	    }
	}

	conn.disconnect();
        return false;
    }

    /**
     * Signs with a Provider, then time-stamps. A signing failure returns false. Any failure to get
     * or check the token throws TSATimeStampException, with a handshake message when the cause is
     * SSLHandshakeException.
     */
    boolean signWithPKIXTSATimeStamp(URL TsaURL, String TsaPolicyId,
	ContentInfo contentinfo, PrivateKey signkey, Provider provider) throws 
	TSATimeStampException {

	if (!sign(contentinfo, signkey, provider)) {
	    return false;
	}

	boolean b = false;

	try {
	    b = getPKIXTSAResp(TsaURL, TsaPolicyId);
	}
	catch (Exception ex) {
	    // The NoClassDefFoundError catch only guards the instanceof check; a TSATimeStampException
	    // thrown inside it is not caught there and leaves the method.
	    try {
		if (ex instanceof SSLHandshakeException) {
		    throw new TSATimeStampException("SSL Handshake Fail. "+ex.getMessage());
		}
	    }
	    catch (NoClassDefFoundError e) {
	    }
	    throw new TSATimeStampException("get TSA's TimeStamp fail");
	}

	if (!b) {
	    throw new TSATimeStampException("get TSA's TimeStamp fail");
	}

	return true;

    }

    /**
     * Same flow as the Provider variant, but the JCA provider is resolved by name.
     */
    boolean signWithPKIXTSATimeStamp(URL TsaURL, String TsaPolicyId,
	ContentInfo contentinfo, PrivateKey signkey, String provider) throws 
	TSATimeStampException {

	if (!sign(contentinfo, signkey, provider)) {
	    return false;
	}

	boolean b = false;

	try {
	    b = getPKIXTSAResp(TsaURL, TsaPolicyId);
	}
	catch (Exception ex) {
	    try {
		if (ex instanceof SSLHandshakeException) {
		    throw new TSATimeStampException("SSL Handshake Fail. "+ex.getMessage());
		}
	    }
	    catch (NoClassDefFoundError e) {
	    }
	    throw new TSATimeStampException("get TSA's TimeStamp fail");
	}

	if (!b) {
	    throw new TSATimeStampException("get TSA's TimeStamp fail");
	}

	return true;

    }

    /**
     * Same flow, using the default JCA provider lookup.
     */
    boolean signWithPKIXTSATimeStamp(URL TsaURL, String TsaPolicyId,
	ContentInfo contentinfo, PrivateKey signkey) throws 
	TSATimeStampException {

	if (!sign(contentinfo, signkey)) {
	    return false;
	}

	boolean b = false;

	try {
	    b = getPKIXTSAResp(TsaURL, TsaPolicyId);
	}
	catch (Exception ex) {
	    try {
		if (ex instanceof SSLHandshakeException) {
		    throw new TSATimeStampException("SSL Handshake Fail. "+ex.getMessage());
		}
	    }
	    catch (NoClassDefFoundError e) {
	    }
	    throw new TSATimeStampException("get TSA's TimeStamp fail");
	}

	if (!b) {
	    throw new TSATimeStampException("get TSA's TimeStamp fail");
	}

	return true;

    }

    /**
     * Signs through an external Signable instead of a private key. It builds tobesign exactly as
     * the private sign method does, then passes the signing certificate, a combined
     * signature-algorithm identifier and those bytes to signer.sign, storing the result as
     * encryptedDigest. Needs setCertificate first, because cert comes from getCertificate; any
     * exception returns false.
     */
    boolean sign(ContentInfo contentinfo, Signable signer) {

	String signalgo = digEncryptionAlgorithm.getObjectId().getId();
	String digalgooid = digAlgorithm.getObjectId().getId();
	DEREncodable c;

	X509PubKeyCertificate cert = null;
	byte[] content;
	byte[] tobesign = null;

	try {
	    cert = new X509PubKeyCertificate(getCertificate());
	    
	    if (contentinfo == null) return false;

	    DERObjectIdentifier type = contentinfo.getContentType();
	    c = contentinfo.getContent();
	    if (c == null) return false;

	    if (!(c instanceof ASN1OctetString)) return false;

	    ASN1OctetString octs = (ASN1OctetString) c;
	    content = octs.getOctets();

	    String pkcs7_data = "1.2.840.113549.1.7.1";

	    if (((authenticatedAttributes != null) &&
		(authenticatedAttributes.size() != 0)) ||
		!type.getId().equals(pkcs7_data)) {

		// 要分配认证属性
		addAuthenticatedAttributes(ContentTypeOID, type);

		byte[] hash;
		Digest md;

		if (digalgooid.equals(MD2)) {
		    hash = new byte[16];
		    md = new MD2Digest();
		}
		else if (digalgooid.equals(MD5)) {
		    hash = new byte[16];
		    md = new MD5Digest();
		}
		else if (digalgooid.equals(SHA1)) {
		    hash = new byte[20];
		    md = new SHA1Digest();
		}
		else if (digalgooid.equals(SHA224)) {
		    hash = new byte[28];
		    md = new SHA224Digest();
		}
		else if (digalgooid.equals(SHA256)) {
		    hash = new byte[32];
		    md = new SHA256Digest();
		}
		else if (digalgooid.equals(SHA384)) {
		    hash = new byte[48];
		    md = new SHA384Digest();
		}
		else if (digalgooid.equals(SHA512)) {
		    hash = new byte[64];
		    md = new SHA512Digest();
		}
		else {
		    return false;
		}

		md.update(content, 0, content.length);
		md.doFinal(hash, 0);

		addAuthenticatedAttributes(MessageDigestOID,
					    new DEROctetString(hash));

		// 认证属性加入完毕，按codeing types的规则对认证属性进行排序
		sortAuthenticatedAttributes();

		ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
		DEROutputStream d1Out = new DEROutputStream(b1Out);

		d1Out.writeObject(authenticatedAttributes);
		// 得到要签的认证属性
		tobesign = b1Out.toByteArray();
		b1Out.close();
	    }
	    else {
		tobesign = content;
	    }

	}
	catch (Exception e) {
	    return false;
	}

	try {
	    Algorithm algo;
	    
	    // Each RSA digest maps to its own fixed combined signature-algorithm OID. A DSA signer
	    // uses DSAwithSHA1 whatever digAlgorithm holds, and any other signer returns false.
	    if (signalgo.equals(RSAEncryption)) {
		if (digalgooid.equals(MD2)) {
		    algo = new Algorithm("1.2.840.113549.1.1.2");
		}
		else if (digalgooid.equals(MD5)) {
		    algo = new Algorithm("1.2.840.113549.1.1.4");
		}
		else if (digalgooid.equals(SHA1)) {
		    algo = new Algorithm("1.2.840.113549.1.1.5");
		}
		else if (digalgooid.equals(SHA224)) {
		    algo = new Algorithm("1.2.840.113549.1.1.14");
		}
		else if (digalgooid.equals(SHA256)) {
		    algo = new Algorithm("1.2.840.113549.1.1.11");
		}
		else if (digalgooid.equals(SHA384)) {
		    algo = new Algorithm("1.2.840.113549.1.1.12");
		}
		else if (digalgooid.equals(SHA512)) {
		    algo = new Algorithm("1.2.840.113549.1.1.13");
		}
		else {
		    return false;
		}
	    }
	    else if (signalgo.equals(DSAwithSHA1)) {
		algo = new Algorithm(DSAwithSHA1);
	    }
	    else {
		return false;
	    }


	    encryptedDigest = new DEROctetString(signer.sign(cert,
		algo,
		tobesign));

	    return true;
	}
	catch (Exception e) {
	    return false;
	}
    }

    /**
     * Same time-stamp flow as the key-based variants, after signing with the Signable.
     */
    boolean signWithPKIXTSATimeStamp(URL TsaURL, String TsaPolicyId,
	ContentInfo contentinfo, Signable signer) throws 
	TSATimeStampException {

	if (!sign(contentinfo, signer)) {
	    return false;
	}

	boolean b = false;

	try {
	    b = getPKIXTSAResp(TsaURL, TsaPolicyId);
	}
	catch (Exception ex) {
	    try {
		if (ex instanceof SSLHandshakeException) {
		    throw new TSATimeStampException("SSL Handshake Fail. "+ex.getMessage());
		}
	    }
	    catch (NoClassDefFoundError e) {
	    }
	    throw new TSATimeStampException("get TSA's TimeStamp fail");
	}

	if (!b) {
	    throw new TSATimeStampException("get TSA's TimeStamp fail");
	}

	return true;

    }

}
