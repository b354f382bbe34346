/*
 * Collects object identifiers as dotted-decimal String constants for certificate, CRL, OCSP, CMS,
 * PKCS and SCEP structures, grouped by inline comments into extensions, name attributes,
 * algorithms, content types and attributes. The class holds no state and no methods; callers read
 * the fields and compare them with decoded identifiers by String.equals, as
 * PolicyQualifier.getInstance does. Matching is on exact text, so anyPolicy 2.5.29.32.0 never
 * equals its parent certificatePolicies 2.5.29.32. Each field is a compile-time constant that Java
 * inlines into calling classes, so those classes must be recompiled after a value changes.
 */
package net.belrerix.secuInter;

/**
 * OID rfc3280(PKIXCRMF) rfc3369(CMS) pkcs-15(PKCS#15) pkcs-12(PKCS#12) PKCS#10
 * PKCS#11
 */
public class OID {
	// x509extension
	/**
	 * authorityKeyIdentifier 2.5.29.35
	 */
	public static final String authorityKeyIdentifier = "2.5.29.35";
	/**
	 * subjectKeyIdentifier 2.5.29.14
	 */
	public static final String subjectKeyIdentifier = "2.5.29.14";
	/**
	 * keyUsage 2.5.29.15
	 */
	public static final String keyUsage = "2.5.29.15";
	/**
	 * privateKeyUsagePeriod 2.5.29.16
	 */
	public static final String privateKeyUsagePeriod = "2.5.29.16";
	/**
	 * certificatePolicies 2.5.29.32
	 */
	public static final String certificatePolicies = "2.5.29.32";
	/**
	 * anyPolicy 2.5.29.32.0
	 */
	public static final String anyPolicy = "2.5.29.32.0";
	/**
	 * qt_cps 1.3.6.1.5.5.7.2.1
	 */
	public static final String qt_cps = "1.3.6.1.5.5.7.2.1";
	/**
	 * qt_unotice 1.3.6.1.5.5.7.2.2
	 */
	public static final String qt_unotice = "1.3.6.1.5.5.7.2.2";
	/**
	 * policyMappings 2.5.29.33
	 */
	public static final String policyMappings = "2.5.29.33";
	/**
	 * subjectAltName 2.5.29.17
	 */
	public static final String subjectAltName = "2.5.29.17";
	/**
	 * issuerAltName 2.5.29.18
	 */
	public static final String issuerAltName = "2.5.29.18";
	/**
	 * subjectDirectoryAttributes 2.5.29.9
	 */
	public static final String subjectDirectoryAttributes = "2.5.29.9";
	/**
	 * basicConstraints 2.5.29.19
	 */
	public static final String basicConstraints = "2.5.29.19";
	/**
	 * nameConstraints 2.5.29.30
	 */
	public static final String nameConstraints = "2.5.29.30";
	/**
	 * policyConstraints 2.5.29.36
	 */
	public static final String policyConstraints = "2.5.29.36";
	/**
	 * extKeyUsage 2.5.29.37
	 */
	public static final String extKeyUsage = "2.5.29.37";
	/**
	 * anyExtendedKeyUsage 2.5.29.37.0
	 */
	public static final String anyExtendedKeyUsage = "2.5.29.37.0";
	/**
	 * serverAuth 1.3.6.1.5.5.7.3.1
	 */
	public static final String serverAuth = "1.3.6.1.5.5.7.3.1";
	/**
	 * clientAuth 1.3.6.1.5.5.7.3.2
	 */
	public static final String clientAuth = "1.3.6.1.5.5.7.3.2";
	/**
	 * codeSigning 1.3.6.1.5.5.7.3.3
	 */
	public static final String codeSigning = "1.3.6.1.5.5.7.3.3";
	/**
	 * emailProtection 1.3.6.1.5.5.7.3.4
	 */
	public static final String emailProtection = "1.3.6.1.5.5.7.3.4";
	/**
	 * timeStamping 1.3.6.1.5.5.7.3.8
	 */
	public static final String timeStamping = "1.3.6.1.5.5.7.3.8";
	/**
	 * OCSPSigning 1.3.6.1.5.5.7.3.9
	 */
	public static final String OCSPSigning = "1.3.6.1.5.5.7.3.9";
	/**
	 * cRLDistributionPoints 2.5.29.31
	 */
	public static final String cRLDistributionPoints = "2.5.29.31";
	/**
	 * inhibitAnyPolicy 2.5.29.54
	 */
	public static final String inhibitAnyPolicy = "2.5.29.54";
	/**
	 * freshestCRL 2.5.29.46
	 */
	public static final String freshestCRL = "2.5.29.46";
	/**
	 * authorityInfoAccess 1.3.6.1.5.5.7.1.1
	 */
	public static final String authorityInfoAccess = "1.3.6.1.5.5.7.1.1";
	/**
	 * ad_caIssuers 1.3.6.1.5.5.7.48.2
	 */
	public static final String ad_caIssuers = "1.3.6.1.5.5.7.48.2";
	/**
	 * ad_ocsp 1.3.6.1.5.5.7.48.1
	 */
	public static final String ad_ocsp = "1.3.6.1.5.5.7.48.1";
	/**
	 * subjectInfoAccess 1.3.6.1.5.5.7.1.11
	 */
	public static final String subjectInfoAccess = "1.3.6.1.5.5.7.1.11";
	/**
	 * ad_caRepository 1.3.6.1.5.5.7.48.5
	 */
	public static final String ad_caRepository = "1.3.6.1.5.5.7.48.5";
	/**
	 * ad_timeStamping 1.3.6.1.5.5.7.48.3
	 */
	public static final String ad_timeStamping = "1.3.6.1.5.5.7.48.3";
	// crl ext
	/**
	 * cRLNumber 2.5.29.20
	 */
	public static final String cRLNumber = "2.5.29.20";
	/**
	 * deltaCRLIndicator 2.5.29.27
	 */
	public static final String deltaCRLIndicator = "2.5.29.27";
	/**
	 * issuingDistributionPoint 2.5.29.28
	 */
	public static final String issuingDistributionPoint = "2.5.29.28";
	/**
	 * cRLReason 2.5.29.21
	 */
	public static final String cRLReason = "2.5.29.21";
	/**
	 * holdInstructionCode 2.5.29.23
	 */
	public static final String holdInstructionCode = "2.5.29.23";
	/**
	 * holdinstruction_none 1.2.840.10040.2.1
	 */
	public static final String holdinstruction_none = "1.2.840.10040.2.1";
	/**
	 * holdinstruction_callissuer 1.2.840.10040.2.2
	 */
	public static final String holdinstruction_callissuer = "1.2.840.10040.2.2";
	/**
	 * holdinstruction_reject 1.2.840.10040.2.3
	 */
	public static final String holdinstruction_reject = "1.2.840.10040.2.3";
	/**
	 * invalidityDate 2.5.29.24
	 */
	public static final String invalidityDate = "2.5.29.24";
	/**
	 * certificateIssuer 2.5.29.29
	 */
	public static final String certificateIssuer = "2.5.29.29";

	// X.520(DN attribute type)
	/**
	 * name 2.5.4.41
	 */
	public static final String name = "2.5.4.41";
	/**
	 * surname 2.5.4.4
	 */
	public static final String surname = "2.5.4.4";
	/**
	 * givenName 2.5.4.42
	 */
	public static final String givenName = "2.5.4.42";
	/**
	 * initials 2.5.4.43
	 */
	public static final String initials = "2.5.4.43";
	/**
	 * generationQualifier 2.5.4.44
	 */
	public static final String generationQualifier = "2.5.4.44";
	/**
	 * commonName 2.5.4.3
	 */
	public static final String commonName = "2.5.4.3";
	/**
	 * localityName 2.5.4.7
	 */
	public static final String localityName = "2.5.4.7";
	/**
	 * stateOrProvinceName 2.5.4.8
	 */
	public static final String stateOrProvinceName = "2.5.4.8";
	/**
	 * organizationName 2.5.4.10
	 */
	public static final String organizationName = "2.5.4.10";
	/**
	 * organizationalUnitName 2.5.4.11
	 */
	public static final String organizationalUnitName = "2.5.4.11";
	/**
	 * title 2.5.4.12
	 */
	public static final String title = "2.5.4.12";
	/**
	 * dnQualifier 2.5.4.46
	 */
	public static final String dnQualifier = "2.5.4.46";
	/**
	 * countryName 2.5.4.6
	 */
	public static final String countryName = "2.5.4.6";
	/**
	 * serialNumber 2.5.4.5
	 */
	public static final String serialNumber = "2.5.4.5";
	/**
	 * pseudonym 2.5.4.65
	 */
	public static final String pseudonym = "2.5.4.65";
	/**
	 * domainComponent 0.9.2342.19200300.100.1.25
	 */
	public static final String domainComponent = "0.9.2342.19200300.100.1.25";
	/**
	 * emailAddress 1.2.840.113549.1.9.1
	 */
	public static final String emailAddress = "1.2.840.113549.1.9.1";
	// Digest
	/**
	 * md2 1.2.840.113549.2.2
	 */
	public static final String md2 = "1.2.840.113549.2.2";
	/**
	 * md5 1.2.840.113549.2.5
	 */
	public static final String md5 = "1.2.840.113549.2.5";
	/**
	 * sha1 1.3.14.3.2.26
	 */
	public static final String sha1 = "1.3.14.3.2.26";
	// signature
	/**
	 * md2WithRSAEncryption 1.2.840.113549.1.1.2
	 */
	public static final String md2WithRSAEncryption = "1.2.840.113549.1.1.2";

	/**
	 * md5WithRSAEncryption 1.2.840.113549.1.1.4
	 */
	public static final String md5WithRSAEncryption = "1.2.840.113549.1.1.4";
	/**
	 * sha_1WithRSAEncryption 1.2.840.113549.1.1.5
	 */
	public static final String sha_1WithRSAEncryption = "1.2.840.113549.1.1.5";
	/**
	 * dsa_with_sha1 1.2.840.10040.4.3
	 */
	public static final String dsa_with_sha1 = "1.2.840.10040.4.3";
	/**
	 * ecdsa-with-SHA1 1.2.840.10045.4.1
	 */
	public static final String ecdsa_with_SHA1 = "1.2.840.10045.4.1";

	// publickey encryption(PKCS#1)
	/**
	 * rsaEncryption 1.2.840.113549.1.1.1
	 */
	public static final String rsaEncryption = "1.2.840.113549.1.1.1";
	/**
	 * dsa 1.2.840.10040.4.1
	 */
	public static final String dsa = "1.2.840.10040.4.1";
	/**
	 * dhpublicnumber 1.2.840.10046.2.1
	 */
	public static final String dhpublicnumber = "1.2.840.10046.2.1";
	/**
	 * keyExchangeAlgorithm 2.16.840.1.101.2.1.1.22
	 */
	public static final String keyExchangeAlgorithm = "2.16.840.1.101.2.1.1.22";
	/**
	 * ecPublicKey 1.2.840.10045.2.1
	 */
	public static final String ecPublicKey = "1.2.840.10045.2.1";

	// OCSP
	// response type
	/**
	 * ocsp_nonce 1.3.6.1.5.5.7.48.1.2
	 */
	public static final String ocsp_nonce = "1.3.6.1.5.5.7.48.1.2";
	/**
	 * ocsp_basic 1.3.6.1.5.5.7.48.1.1
	 */
	public static final String ocsp_basic = "1.3.6.1.5.5.7.48.1.1";
	/**
	 * ocsp_crl 1.3.6.1.5.5.7.48.1.3
	 */
	public static final String ocsp_crl = "1.3.6.1.5.5.7.48.1.3";
	/**
	 * ocsp_response 1.3.6.1.5.5.7.48.1.4
	 */
	public static final String ocsp_response = "1.3.6.1.5.5.7.48.1.4";
	/**
	 * ocsp_archive_cutoff 1.3.6.1.5.5.7.48.1.6
	 */
	public static final String ocsp_archive_cutoff = "1.3.6.1.5.5.7.48.1.6";
	/**
	 * ocsp_service_locator 1.3.6.1.5.5.7.48.1.7
	 */
	public static final String ocsp_service_locator = "1.3.6.1.5.5.7.48.1.7";
	/**
	 * ocsp_nocheck 1.3.6.1.5.5.7.48.1.5
	 */
	public static final String ocsp_nocheck = "1.3.6.1.5.5.7.48.1.5";

	// PKCS#1
	// publickey encryption
	/**
	 * RSAES_OAEP 1.2.840.113549.1.1.7
	 */
	public static final String RSAES_OAEP = "1.2.840.113549.1.1.7";
	/**
	 * pSpecified 1.2.840.113549.1.1.9
	 */
	public static final String pSpecified = "1.2.840.113549.1.1.9";
	/**
	 * RSASSA_PSS 1.2.840.113549.1.1.10
	 */
	public static final String RSASSA_PSS = "1.2.840.113549.1.1.10";
	/**
	 * sha256WithRSAEncryption 1.2.840.113549.1.1.11
	 */
	public static final String sha256WithRSAEncryption = "1.2.840.113549.1.1.11";
	/**
	 * sha384WithRSAEncryption 1.2.840.113549.1.1.12
	 */
	public static final String sha384WithRSAEncryption = "1.2.840.113549.1.1.12";
	/**
	 * sha512WithRSAEncryption 1.2.840.113549.1.1.13
	 */
	public static final String sha512WithRSAEncryption = "1.2.840.113549.1.1.13";
	// mask generation
	/**
	 * mgf1 1.2.840.113549.1.1.8
	 */
	public static final String mgf1 = "1.2.840.113549.1.1.8";
	// hash
	/**
	 * sha224 2.16.840.1.101.3.4.2.4
	 */
	public static final String sha224 = "2.16.840.1.101.3.4.2.4";
	/**
	 * sha256 2.16.840.1.101.3.4.2.1
	 */
	public static final String sha256 = "2.16.840.1.101.3.4.2.1";
	/**
	 * sha384 2.16.840.1.101.3.4.2.2
	 */
	public static final String sha384 = "2.16.840.1.101.3.4.2.2";
	/**
	 * sha512 2.16.840.1.101.3.4.2.3
	 */
	public static final String sha512 = "2.16.840.1.101.3.4.2.3";
	/**
	 * sha224WithRSAEncryption 1.2.840.113549.1.1.14
	 */
	public static final String sha224WithRSAEncryption = "1.2.840.113549.1.1.14";

	// CMS(PKCS#7)
	// key derive
	/**
	 * dhKeyAgreement 1.2.840.113549.1.3.1
	 */
	public static final String dhKeyAgreement = "1.2.840.113549.1.3.1";

	// encryption password
	/**
	 * PBKDF2 1.2.840.113549.1.5.12
	 */
	public static final String PBKDF2 = "1.2.840.113549.1.5.12";
	/**
	 * pbeWithMD2AndDES_CBC 1.2.840.113549.1.5.1
	 */
	public static final String pbeWithMD2AndDES_CBC = "1.2.840.113549.1.5.1";
	/**
	 * pbeWithMD2AndRC2_CBC 1.2.840.113549.1.5.4
	 */
	public static final String pbeWithMD2AndRC2_CBC = "1.2.840.113549.1.5.4";
	/**
	 * pbeWithMD5AndDES_CBC 1.2.840.113549.1.5.3
	 */
	public static final String pbeWithMD5AndDES_CBC = "1.2.840.113549.1.5.3";
	/**
	 * pbeWithMD5AndRC2_CBC 1.2.840.113549.1.5.6
	 */
	public static final String pbeWithMD5AndRC2_CBC = "1.2.840.113549.1.5.6";
	/**
	 * pbeWithSHA1AndDES_CBC 1.2.840.113549.1.5.10
	 */
	public static final String pbeWithSHA1AndDES_CBC = "1.2.840.113549.1.5.10";
	/**
	 * pbeWithSHA1AndRC2_CBC 1.2.840.113549.1.5.11
	 */
	public static final String pbeWithSHA1AndRC2_CBC = "1.2.840.113549.1.5.11";
	/**
	 * PBES2 1.2.840.113549.1.5.13
	 */
	public static final String PBES2 = "1.2.840.113549.1.5.13";
	/**
	 * PBMAC1 1.2.840.113549.1.5.14
	 */
	public static final String PBMAC1 = "1.2.840.113549.1.5.14";
	// HMAC
	/**
	 * hmacWithSHA1 1.2.840.113549.2.7
	 */
	public static final String hmacWithSHA1 = "1.2.840.113549.2.7";
	// symmetry encryption
	/**
	 * desCBC 1.3.14.3.2.7
	 */
	public static final String desCBC = "1.3.14.3.2.7";
	/**
	 * des_EDE3_CBC 1.2.840.113549.3.7
	 */
	public static final String des_EDE3_CBC = "1.2.840.113549.3.7";
	/**
	 * rc2CBC 1.2.840.113549.3.2
	 */
	public static final String rc2CBC = "1.2.840.113549.3.2";
	/**
	 * rc5_CBC_PAD 1.2.840.113549.3.9
	 */
	public static final String rc5_CBC_PAD = "1.2.840.113549.3.9";
	// attribute for SignerInfo
	/**
	 * contentType 1.2.840.113549.1.9.3
	 */
	public static final String contentType = "1.2.840.113549.1.9.3";
	/**
	 * messageDigest 1.2.840.113549.1.9.4
	 */
	public static final String messageDigest = "1.2.840.113549.1.9.4";
	/**
	 * signingTime 1.2.840.113549.1.9.5
	 */
	public static final String signingTime = "1.2.840.113549.1.9.5";
	/**
	 * counterSignature 1.2.840.113549.1.9.6
	 */
	public static final String counterSignature = "1.2.840.113549.1.9.6";
	/**
	 * challengePassword 1.2.840.113549.1.9.7
	 */
	public static final String challengePassword = "1.2.840.113549.1.9.7";
	/**
	 * unstructuredAddress 1.2.840.113549.1.9.8
	 */
	public static final String unstructuredAddress = "1.2.840.113549.1.9.8";
	/**
	 * extendedCertificateAttributes 1.2.840.113549.1.9.9
	 */
	public static final String extendedCertificateAttributes = "1.2.840.113549.1.9.9";

	/**
	 * unstructuredName 1.2.840.113549.1.9.2
	 */
	public static final String unstructuredName = "1.2.840.113549.1.9.2";
	/**
	 * signingDescription 1.2.840.113549.1.9.13
	 */
	public static final String signingDescription = "1.2.840.113549.1.9.13";
	/**
	 * extensionRequest 1.2.840.113549.1.9.14
	 */
	public static final String extensionRequest = "1.2.840.113549.1.9.14";
	/**
	 * smimeCapabilities 1.2.840.113549.1.9.15
	 */
	public static final String smimeCapabilities = "1.2.840.113549.1.9.15";
	/**
	 * friendlyName 1.2.840.113549.1.9.20
	 */
	public static final String friendlyName = "1.2.840.113549.1.9.20";
	/**
	 * localKeyId 1.2.840.113549.1.9.21
	 */
	public static final String localKeyId = "1.2.840.113549.1.9.21";
	/**
	 * userPKCS12 2.16.840.1.113730.3.1.216
	 */
	public static final String userPKCS12 = "2.16.840.1.113730.3.1.216";
	/**
	 * pkcs15Token 1.2.840.113549.1.9.25.1
	 */
	public static final String pkcs15Token = "1.2.840.113549.1.9.25.1";
	/**
	 * encryptedPrivateKeyInfo 1.2.840.113549.1.9.25.2
	 */
	public static final String encryptedPrivateKeyInfo = "1.2.840.113549.1.9.25.2";
	/**
	 * randomNonce 1.2.840.113549.1.9.25.3
	 */
	public static final String randomNonce = "1.2.840.113549.1.9.25.3";
	/**
	 * sequenceNumber 1.2.840.113549.1.9.25.4
	 */
	public static final String sequenceNumber = "1.2.840.113549.1.9.25.4";
	/**
	 * pkcs7PDU 1.2.840.113549.1.9.25.5
	 */
	public static final String pkcs7PDU = "1.2.840.113549.1.9.25.5";
	/**
	 * dateOfBirth 1.3.6.1.5.5.7.9.1
	 */
	public static final String dateOfBirth = "1.3.6.1.5.5.7.9.1";
	/**
	 * placeOfBirth 1.3.6.1.5.5.7.9.2
	 */
	public static final String placeOfBirth = "1.3.6.1.5.5.7.9.2";
	/**
	 * gender 1.3.6.1.5.5.7.9.3
	 */
	public static final String gender = "1.3.6.1.5.5.7.9.3";
	/**
	 * countryOfCitizenship 1.3.6.1.5.5.7.9.4
	 */
	public static final String countryOfCitizenship = "1.3.6.1.5.5.7.9.4";
	/**
	 * countryOfResidence 1.3.6.1.5.5.7.9.5
	 */
	public static final String countryOfResidence = "1.3.6.1.5.5.7.9.5";
	/**
	 * pbeWithSHAAnd128BitRC4 1.2.840.113549.1.12.1.1
	 */
	public static final String pbeWithSHAAnd128BitRC4 = "1.2.840.113549.1.12.1.1";
	/**
	 * pbeWithSHAAnd40BitRC4 1.2.840.113549.1.12.1.2
	 */
	public static final String pbeWithSHAAnd40BitRC4 = "1.2.840.113549.1.12.1.2";
	/**
	 * pbeWithSHAAnd3_KeyTripleDES_CBC 1.2.840.113549.1.12.1.3
	 */
	public static final String pbeWithSHAAnd3_KeyTripleDES_CBC = "1.2.840.113549.1.12.1.3";
	/**
	 * pbeWithSHAAnd2_KeyTripleDES_CBC 1.2.840.113549.1.12.1.4
	 */
	public static final String pbeWithSHAAnd2_KeyTripleDES_CBC = "1.2.840.113549.1.12.1.4";
	/**
	 * pbeWithSHAAnd128BitRC2_CBC 1.2.840.113549.1.12.1.5
	 */
	public static final String pbeWithSHAAnd128BitRC2_CBC = "1.2.840.113549.1.12.1.5";
	/**
	 * pbewithSHAAnd40BitRC2_CBC 1.2.840.113549.1.12.1.6
	 */
	public static final String pbewithSHAAnd40BitRC2_CBC = "1.2.840.113549.1.12.1.6";
	/**
	 * keyBag 1.2.840.113549.1.12.10.1.1
	 */
	public static final String keyBag = "1.2.840.113549.1.12.10.1.1";
	/**
	 * pkcs_8ShroudedKeyBag 1.2.840.113549.1.12.10.1.2
	 */
	public static final String pkcs_8ShroudedKeyBag = "1.2.840.113549.1.12.10.1.2";
	/**
	 * certBag 1.2.840.113549.1.12.10.1.3
	 */
	public static final String certBag = "1.2.840.113549.1.12.10.1.3";
	/**
	 * crlBag 1.2.840.113549.1.12.10.1.4
	 */
	public static final String crlBag = "1.2.840.113549.1.12.10.1.4";
	/**
	 * secretBag 1.2.840.113549.1.12.10.1.5
	 */
	public static final String secretBag = "1.2.840.113549.1.12.10.1.5";
	/**
	 * safeContentsBag 1.2.840.113549.1.12.10.1.6
	 */
	public static final String safeContentsBag = "1.2.840.113549.1.12.10.1.6";
	/**
	 * PKCS15Token 1.2.840.113549.1.15.3.1
	 */
	public static final String PKCS15Token = "1.2.840.113549.1.15.3.1";

	/**
	 * x509extension name constraint 2.5.29.30.1
	 */
	public static final String x509_nameConstraint = "2.5.29.30.1";

	/**
	 * CRL Stream Identifier 2.5.29.40
	 */
	public static final String cRLStreamIdentifier = "2.5.29.40";
	/**
	 * CRL Scope 2.5.29.44
	 */
	public static final String cRLScope = "2.5.29.44";
	/**
	 * Status Referrals 2.5.29.45
	 */
	public static final String statusReferrals = "2.5.29.45";
	/**
	 * Ordered List 2.5.29.47
	 */
	public static final String orderedList = "2.5.29.47";
	/**
	 * Base Update Time 2.5.29.51
	 */
	public static final String baseUpdateTime = "2.5.29.51";
	/**
	 * Delta information 2.5.29.53
	 */
	public static final String deltaInfo = "2.5.29.53";
	/**
	 * To be Revoked 2.5.29.58
	 */
	public static final String toBeRevoked = "2.5.29.58";
	/**
	 * Revoked groups 2.5.29.59
	 */
	public static final String RevokedGroups = "2.5.29.59";
	/**
	 * Expired certificates on CRL 2.5.29.60
	 */
	public static final String expiredCertsOnCRL = "2.5.29.60";
	/**
	 * AA issuing distribution point 2.5.29.63
	 */
	public static final String aAissuingDistributionPoint = "2.5.29.63";

	// CMS
	/**
	 * data 1.2.840.113549.1.7.1
	 */
	public static final String data = "1.2.840.113549.1.7.1";
	/**
	 * signedData 1.2.840.113549.1.7.2
	 */
	public static final String signedData = "1.2.840.113549.1.7.2";
	/**
	 * envelopedData 1.2.840.113549.1.7.3
	 */
	public static final String envelopedData = "1.2.840.113549.1.7.3";
	/**
	 * signedAndEnvelopedData 1.2.840.113549.1.7.4
	 */
	public static final String signedAndEnvelopedData = "1.2.840.113549.1.7.4";
	/**
	 * digestedData 1.2.840.113549.1.7.5
	 */
	public static final String digestedData = "1.2.840.113549.1.7.5";
	/**
	 * encryptedData 1.2.840.113549.1.7.6
	 */
	public static final String encryptedData = "1.2.840.113549.1.7.6";
	/**
	 * authData 1.2.840.113549.1.9.16.1.2
	 */
	public static final String authData = "1.2.840.113549.1.9.16.1.2";
	/**
	 * encrypKeyPref 1.2.840.113549.1.9.16.2.11
	 */
	public static final String encrypKeyPref = "1.2.840.113549.1.9.16.2.11";
	/**
	 * preferBinaryInside 1.2.840.113549.1.9.16.11.1
	 */
	public static final String preferBinaryInside = "1.2.840.113549.1.9.16.11.1";

	// AES
	/**
	 * aes128_CBC 2.16.840.1.101.3.4.1.2
	 */
	public static final String aes128_CBC = "2.16.840.1.101.3.4.1.2";
	/**
	 * aes192_CBC 2.16.840.1.101.3.4.1.22
	 */
	public static final String aes192_CBC = "2.16.840.1.101.3.4.1.22";
	/**
	 * aes256_CBC 2.16.840.1.101.3.4.1.42
	 */
	public static final String aes256_CBC = "2.16.840.1.101.3.4.1.42";

	// WRAP
	/**
	 * aes128_wrap 2.16.840.1.101.3.4.1.5
	 */
	public static final String aes128_wrap = "2.16.840.1.101.3.4.1.5";
	/**
	 * aes192_wrap 2.16.840.1.101.3.4.1.25
	 */
	public static final String aes192_wrap = "2.16.840.1.101.3.4.1.25";
	/**
	 * aes256_wrap 2.16.840.1.101.3.4.1.45
	 */
	public static final String aes256_wrap = "2.16.840.1.101.3.4.1.45";

	// SCEP
	/**
	 * scep_messageType 2.16.840.1.113733.1.9.2
	 */
	public static final String scep_messageType = "2.16.840.1.113733.1.9.2";
	/**
	 * scep_pkiStatus 2.16.840.1.113733.1.9.3
	 */
	public static final String scep_pkiStatus = "2.16.840.1.113733.1.9.3";
	/**
	 * scep_failInfo 2.16.840.1.113733.1.9.4
	 */
	public static final String scep_failInfo = "2.16.840.1.113733.1.9.4";
	/**
	 * scep_senderNonce 2.16.840.1.113733.1.9.5
	 */
	public static final String scep_senderNonce = "2.16.840.1.113733.1.9.5";
	/**
	 * scep_recipientNonce 2.16.840.1.113733.1.9.6
	 */
	public static final String scep_recipientNonce = "2.16.840.1.113733.1.9.6";
	/**
	 * scep_transId 2.16.840.1.113733.1.9.7
	 */
	public static final String scep_transId = "2.16.840.1.113733.1.9.7";
	/**
	 * scep_extensionReq 2.16.840.1.113733.1.9.8
	 */
	public static final String scep_extensionReq = "2.16.840.1.113733.1.9.8";

	/**
	 * signingCertificate 1.2.840.113549.1.9.16.2.12
	 */
	public static final String signingCertificate = "1.2.840.113549.1.9.16.2.12";

	/**
	 * contentType for time stamp token 1.2.840.113549.1.9.16.1.4
	 */
	public static final String ct_TSTInfo = "1.2.840.113549.1.9.16.1.4";

	/**
	 * Because this is the only constructor and it is private, other classes cannot create an OID
	 * instance or declare a subclass of it. Every member is static, so an instance would carry
	 * nothing.
	 */
	private OID() {
	}

}
