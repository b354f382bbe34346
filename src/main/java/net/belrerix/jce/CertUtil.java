/*
 * Converts certificates and CRLs between the library's ASN.1 structure classes and the standard
 * java.security.cert types, and checks one certificate's dates, issuer name and signature against
 * an issuer certificate. Each conversion goes through DER bytes. Java objects are encoded with
 * getEncoded and parsed with ASN1InputStream, while ASN.1 structures are written with
 * DEROutputStream and read back through a CertificateFactory. Every conversion method catches all
 * exceptions and returns null, so callers must test the result. The two verification methods
 * differ only in whether both certificates are checked against the current time.
 */
package net.belrerix.jce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.x509.CertificateList;
import net.belrerix.asn1.x509.X509CertificateStructure;

public abstract class CertUtil {
	
	
	
	/* ====================
	 *   X509CRL -> CertificateList
	 * ====================
	 */

	public static CertificateList X509CRL_to_CertificateList(X509CRL crl)
	{
		
		// Parses the CRL's DER encoding as one ASN.1 sequence; a top-level object that is not a
		// sequence fails the cast and returns null like any other error.
		try {
			byte[] der = crl.getEncoded();
			ByteArrayInputStream bIn = new ByteArrayInputStream(der);
			ASN1InputStream dIn = new ASN1InputStream(bIn);
			return new CertificateList((ASN1Sequence)dIn.readObject());
			
		} catch (Exception ex) {
			return null;
		}		
	}	
	
	
	/* ====================
	 * X509CertificateStructure -> X509Certificate
	 * ====================
	 */

	public static X509Certificate X509CertificateStructure_to_X509Certificate(X509CertificateStructure x509 , Provider provider)
	{
		// Serialises the structure to DER, then has the given Provider's X.509 CertificateFactory
		// build a certificate from those bytes. An unsupported type, a provider failure or bytes
		// that cannot be parsed all return null.
		try {
			ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
			DEROutputStream d1Out = new DEROutputStream(b1Out);
			d1Out.writeObject(x509);
			
			ByteArrayInputStream bIn = new ByteArrayInputStream(b1Out.toByteArray());
			CertificateFactory cf = CertificateFactory.getInstance("X509",provider);
			return  (X509Certificate)(cf.generateCertificate(bIn));
		} catch (Exception ex) {
			return null;
		}
	}

	
	/**
	 * Same as the Provider overload, but the provider is looked up by name; a name that is not
	 * installed makes getInstance throw, which returns null.
	 */
	public static X509Certificate X509CertificateStructure_to_X509Certificate(X509CertificateStructure x509 , String provider)
	{
		try {
			ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
			DEROutputStream d1Out = new DEROutputStream(b1Out);
			d1Out.writeObject(x509);
			
			ByteArrayInputStream bIn = new ByteArrayInputStream(b1Out.toByteArray());
			CertificateFactory cf = CertificateFactory.getInstance("X509",provider);
			return (X509Certificate) (cf.generateCertificate(bIn));
		} catch (Exception ex) {
			return null;
		}
	}
	
	
	/**
	 * Takes the X.509 CertificateFactory from the installed providers in preference order, since
	 * no provider is named.
	 */
	public static X509Certificate X509CertificateStructure_to_X509Certificate(X509CertificateStructure x509)
	{
		try {
			ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
			DEROutputStream d1Out = new DEROutputStream(b1Out);
			d1Out.writeObject(x509);
			
			ByteArrayInputStream bIn = new ByteArrayInputStream(b1Out.toByteArray());
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			return (X509Certificate)(cf.generateCertificate(bIn));
			
		} catch (Exception ex) {
			return null;
		}
	}
	
	
	/* ====================
	 * X509Certificate -> X509CertificateStructure
	 * ====================
	 */
	
	
	public static X509CertificateStructure X509Certificate_to_X509CertificateStructure(X509Certificate cert)
	{
		// Same DER round trip as the CRL conversion, producing the library's certificate
		// structure; any failure returns null.
		try {
			byte[] der = cert.getEncoded();
			ByteArrayInputStream bIn = new ByteArrayInputStream(der);
			ASN1InputStream dIn = new ASN1InputStream(bIn);
			return new X509CertificateStructure((ASN1Sequence)dIn.readObject());
		} catch (Exception ex) {
			return null;
		}
		
	}
	
	
	/* ====================
	 * CertificateList -> X509CRL
	 * ====================
	 */
	
	public static X509CRL XCertificateList_to_X509CRL(CertificateList crl, Provider provider)
	{
		
		// Encodes the CertificateList to DER and asks the Provider's factory for a CRL; a failed
		// parse or cast returns null.
		try {
			ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
			DEROutputStream d1Out = new DEROutputStream(b1Out);
			d1Out.writeObject(crl);
			
			ByteArrayInputStream bIn = new ByteArrayInputStream(b1Out.toByteArray());
			CertificateFactory cf = CertificateFactory.getInstance("X509",provider);
			return (X509CRL)(cf.generateCRL(bIn));
			
		} catch (Exception ex) {
			return null;
		}		
	}
	
	
	/**
	 * Provider chosen by name, with the same null-on-failure rule.
	 */
	public static X509CRL XCertificateList_to_X509CRL(CertificateList crl, String provider)
	{
		
		try {
			ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
			DEROutputStream d1Out = new DEROutputStream(b1Out);
			d1Out.writeObject(crl);
			
			ByteArrayInputStream bIn = new ByteArrayInputStream(b1Out.toByteArray());
			CertificateFactory cf = CertificateFactory.getInstance("X509",provider);
			return (X509CRL)(cf.generateCRL(bIn));
		} catch (Exception ex) {
			return null;
		}		
	}
	
	
	/**
	 * Uses the default provider lookup for the X.509 factory.
	 */
	public static X509CRL XCertificateList_to_X509CRL(CertificateList crl)
	{
		
		try {
			ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
			DEROutputStream d1Out = new DEROutputStream(b1Out);
			d1Out.writeObject(crl);
			
			ByteArrayInputStream bIn = new ByteArrayInputStream(b1Out.toByteArray());
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			return  (X509CRL)(cf.generateCRL(bIn));
		} catch (Exception ex) {
			return null;
		}		
	}
	
	
	/**
	 * Checks, in order: both certificates are valid now, each one's notBefore is not after its
	 * notAfter, cacert's subject DN equals cert's issuer DN, cert's validity period lies inside
	 * cacert's, and finally the signature over the TBS bytes with cacert's public key. A bad date
	 * range on cacert or a DN mismatch throws CertificateException, while bad dates on cert or a
	 * failed nesting check return false.
	 */
	public static boolean verifyX509Cert(X509Certificate cert , X509Certificate cacert)
																	throws CertificateException, NoSuchAlgorithmException,
																	InvalidKeyException,
																	SignatureException
	{

		// no issuer given: treat the certificate as self-signed
		if(cacert == null)
		{
			cacert = cert;
		}
		
		// checkValidity throws CertificateExpiredException or CertificateNotYetValidException,
		// both subclasses of CertificateException, instead of returning false.
		cert.checkValidity();
		cacert.checkValidity();
		
		Date certNotBefore = cert.getNotBefore();
		Date certNotAfter = cert.getNotAfter();
		Date cacertNotBefore = cacert.getNotBefore();
		Date cacertNotAfter = cacert.getNotAfter();
		

		if(certNotBefore.after(certNotAfter))
			return false;
		

		if(cacertNotBefore.after(cacertNotAfter))
			throw new CertificateException("bad cacert.");
		

		// Names are compared as their toString forms, not as structured names.
		if(!cacert.getSubjectDN().toString().equals(cert.getIssuerDN().toString()))
			throw new CertificateException("bad Issuser.");
		

		// the certificate's validity period must lie within the issuer's
		if(cacertNotBefore.after(certNotBefore))
			return false;
		

		// Example: if cacert's notAfter is one day earlier than cert's notAfter, this returns
		// false even when the signature is sound.
		if(cacertNotAfter.before(certNotAfter))
			return false;

		

		byte[] certTBS =  cert.getTBSCertificate();

		byte[] certSign =  cert.getSignature() ;

		// The algorithm name comes from the certificate itself and is looked up among installed
		// providers; an unknown name throws NoSuchAlgorithmException.
		Signature sign = Signature.getInstance(cert.getSigAlgName());
		
		sign.initVerify(cacert.getPublicKey());
		sign.update(certTBS);
		
		
		// verify returns false for a signature that does not match; a malformed signature can
		// throw SignatureException instead.
		return sign.verify(certSign);
	
	}

	
	/**
	 * Package-private variant of verifyX509Cert that runs the same checks in the same order,
	 * except that neither certificate is compared with the current time, so certificates outside
	 * their validity period can still verify.
	 */
	static boolean verifyX509CertNotCheckValidity(X509Certificate cert , X509Certificate cacert)
																	throws CertificateException,
																	NoSuchAlgorithmException,
																	InvalidKeyException,
																	SignatureException
	{
		// A null issuer again means the certificate is checked against itself.
		if(cacert == null)
		{
			cacert = cert;
		}
		
		Date certNotBefore = cert.getNotBefore();
		Date certNotAfter = cert.getNotAfter();
		
		Date cacertNotBefore = cacert.getNotBefore();
		
		Date cacertNotAfter = cacert.getNotAfter();
		
		
		if(certNotBefore.after(certNotAfter))
			return false;
		
		
		if(cacertNotBefore.after(cacertNotAfter))
			throw new CertificateException("bad cacert.");
		
		
		if(!cacert.getSubjectDN().toString().equals(cert.getIssuerDN().toString()))
			throw new CertificateException("bad Issuser.");
		
		
		if(cacertNotBefore.after(certNotBefore))
			return false;
		
		
		if(cacertNotAfter.before(certNotAfter))
			return false;
		
		
		byte[] certTBS =  cert.getTBSCertificate();
		
		byte[] certSign =  cert.getSignature() ;
		
		Signature sign = Signature.getInstance(cert.getSigAlgName());
		
		sign.initVerify(cacert.getPublicKey());
		sign.update(certTBS);
		
		
		return sign.verify(certSign);
		
	}
	
}
