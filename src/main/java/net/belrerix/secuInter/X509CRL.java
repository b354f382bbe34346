/*
 * Wraps one parsed X.509 certificate revocation list and answers whether a given certificate is
 * revoked, on hold or unrevoked at a given time. Each constructor fills the known-extension lists
 * and then decodes DER bytes into the CertificateList held in crl, which every other method reads.
 * checkCert drives the main path: it validates an optional delta CRL and any critical extensions,
 * matches the certificate's distribution points against this CRL's issuing distribution point to
 * get a reason mask, looks up the certificate's entry (delta first, then this CRL), and maps the
 * entry and the update times to a status code. Signature checking, extension accessors and
 * re-encoding are separate calls that share only the parsed CRL.
 */
package net.belrerix.secuInter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.Date;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1OutputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREnumerated;
import net.belrerix.asn1.DERGeneralizedTime;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.OverflowException;
import net.belrerix.asn1.x509.AccessDescription;
import net.belrerix.asn1.x509.AuthorityInfoAccessSyntax;
import net.belrerix.asn1.x509.AuthorityKeyIdentifier;
import net.belrerix.asn1.x509.BasicConstraints;
import net.belrerix.asn1.x509.CRLDistPoint;
import net.belrerix.asn1.x509.CertificateList;
import net.belrerix.asn1.x509.DistributionPoint;
import net.belrerix.asn1.x509.DistributionPointName;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralNames;
import net.belrerix.asn1.x509.IssuingDistributionPoint;
import net.belrerix.asn1.x509.RelativeDistinguishedName;
import net.belrerix.asn1.x509.TBSCertList;
import net.belrerix.asn1.x509.Time;
import net.belrerix.asn1.x509.X509Extension;
import net.belrerix.asn1.x509.X509Extensions;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.util.encoders.Base64;
import net.belrerix.util.encoders.PEM;

public class X509CRL
{
	/**
	 * Status results of checkCert besides REVOKED, CERTHOLD and UNREVOKED; each is a small
	 * distinct value, so callers can compare them directly.
	 */
	public static final int NOTINVALIDITY = 4;
	public static final int UNDETERMINED = 3;
	public static final int BADDELTACRL = 2;
	public static final int BADCRL = 1;

	/**
	 * Outcomes of checkCert for a certificate found on hold, found revoked, or not found; the two
	 * large values cannot collide with the small status codes above.
	 */
	public static final int CERTHOLD = 0x40000001;
	public static final int REVOKED = 0x80000001;
	public static final int UNREVOKED = 0;

	/**
	 * One flag bit per CRL reason, as returned by ConVReasonCode and combined in reason masks;
	 * ALLREASON (0x1FF) is the OR of all nine bits.
	 */
	public static final long UNUSED = 0X1;
	public static final long KEY_COMPROMISE = 0X2;
	public static final long CA_COMPROMISE = 0X4;
	public static final long AFFILIATION_CHANGED = 0X8;
	public static final long SUPERSEDED = 0X10;
	public static final long CESSATION_OF_OPERATION = 0X20;
	public static final long CERTIFICATE_HOLD = 0X40;
	public static final long PRIVILEGE_WITHDRAWN = 0X80;
	public static final long AA_COMPROMISE = 0X100;
	public static final long ALLREASON = 0X1FF;

	/**
	 * Results of verifySignature; these mirror the 1, 0 and -1 values of
	 * X509PubKeyCertificate.verify, plus a separate code for an unusable certificate.
	 */
	public static final int VERIFY_UNSUPPORTEDALGORITHM = -2;
	public static final int VERIFY_BADCERT = -1;
	public static final int VERIFY_SUCCESS = 1;
	public static final int VERIFY_FAIL = 0;

	public static final int V1 = 0;
	public static final int V2 = 1;

	/**
	 * OIDs of CRL extensions that CheckCriticalExtension accepts when marked critical; every
	 * constructor fills both lists before decoding, in the same order.
	 */
	ASN1EncodableVector knowncrlExts = new ASN1EncodableVector();
	/**
	 * OIDs of CRL entry extensions accepted when critical; a critical entry extension not listed
	 * here makes the CRL unusable in checkCert.
	 */
	ASN1EncodableVector knowncrlEntryExts = new ASN1EncodableVector();

	/**
	 * The decoded CRL, set once by init; every accessor dereferences it, so it must not stay null
	 * after a constructor returns.
	 */
	private CertificateList crl = null;

	/**
	 * Reads one DER object from the stream; IOException from the stream propagates, while a
	 * structure that isn't a CRL becomes DecodeException.
	 */
	public X509CRL(InputStream crlin) throws IOException, DecodeException
	{
		knowncrlExts.add(X509Extensions.AuthorityKeyIdentifier);
		knowncrlExts.add(X509Extensions.IssuerAlternativeName);
		knowncrlExts.add(X509Extensions.CRLNumber);
		knowncrlExts.add(X509Extensions.DeltaCRLIndicator);
		knowncrlExts.add(X509Extensions.IssuingDistributionPoint);
		knowncrlExts.add(X509Extensions.FreshestCRL);
		knowncrlExts.add(X509Extensions.AuthorityInformationAccess);

		knowncrlEntryExts.add(X509Extensions.ReasonCode);
		knowncrlEntryExts.add(X509Extensions.InstructionCode);
		knowncrlEntryExts.add(X509Extensions.InvalidityDate);
		knowncrlEntryExts.add(X509Extensions.CertificateIssuer);

		init(crlin);
	}

	/**
	 * Re-encodes the platform CRL with getEncoded and parses those bytes, so this object holds its
	 * own decoded copy; encoding and read failures both become DecodeException.
	 */
	public X509CRL(java.security.cert.X509CRL  crlin) throws DecodeException
	{
		knowncrlExts.add(X509Extensions.AuthorityKeyIdentifier);
		knowncrlExts.add(X509Extensions.IssuerAlternativeName);
		knowncrlExts.add(X509Extensions.CRLNumber);
		knowncrlExts.add(X509Extensions.DeltaCRLIndicator);
		knowncrlExts.add(X509Extensions.IssuingDistributionPoint);
		knowncrlExts.add(X509Extensions.FreshestCRL);
		knowncrlExts.add(X509Extensions.AuthorityInformationAccess);

		knowncrlEntryExts.add(X509Extensions.ReasonCode);
		knowncrlEntryExts.add(X509Extensions.InstructionCode);
		knowncrlEntryExts.add(X509Extensions.InvalidityDate);
		knowncrlEntryExts.add(X509Extensions.CertificateIssuer);

		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(crlin.getEncoded());
			init(bIn);
		} catch (IOException e) {
			throw new DecodeException("bad crl");
		} catch (CRLException e) {
			throw new DecodeException("crl encode fail");
		}
	}

	/** 
	* input crl follow pemformat or base64 encodevalue.
	* and pemformat must follow standard. 
	*/
	public X509CRL(String crlpem) throws DecodeException
	{
		knowncrlExts.add(X509Extensions.AuthorityKeyIdentifier);
		knowncrlExts.add(X509Extensions.IssuerAlternativeName);
		knowncrlExts.add(X509Extensions.CRLNumber);
		knowncrlExts.add(X509Extensions.DeltaCRLIndicator);
		knowncrlExts.add(X509Extensions.IssuingDistributionPoint);
		knowncrlExts.add(X509Extensions.FreshestCRL);
		knowncrlExts.add(X509Extensions.AuthorityInformationAccess);

		knowncrlEntryExts.add(X509Extensions.ReasonCode);
		knowncrlEntryExts.add(X509Extensions.InstructionCode);
		knowncrlEntryExts.add(X509Extensions.InvalidityDate);
		knowncrlEntryExts.add(X509Extensions.CertificateIssuer);

		if (crlpem.length() == 0)
			throw new DecodeException("length is zero");

		byte[] data;
		ByteArrayInputStream in;
		// A DER SEQUENCE starts with byte 0x30, whose first six bits (value 12) encode as 'M' in
		// Base64, so text starting with 'M' is taken as bare Base64 and anything else as PEM.
		if (crlpem.charAt(0) == 'M') {

			// The buffer is sized from the text length and may be larger than the decoded data, so
			// only the first len bytes are read.
			data = new byte[Base64.getDecodedLength(crlpem.length())];
			int len = Base64.decode(crlpem,data, 0, 0);
			// A decode result of -1 signals malformed Base64; any other value is the number of
			// bytes written into data.
			if (len == -1)
				throw new DecodeException("base64 decode error");

			in = new ByteArrayInputStream(data,0,len);

		}else {

			// The "X509 CRL" label is tried first and "CRL" second, so either PEM header form is
			// accepted; null from both means neither block was found.
			data = PEM.decode(crlpem, "X509 CRL");
			if (data == null) {
			    data = PEM.decode(crlpem, "CRL");
			    if (data == null)
				throw new DecodeException("pem decode error");
			}
			in = new ByteArrayInputStream(data);
		}

		try {
			init(in);
		} catch (IOException e) {
			throw new DecodeException("bad crl");
		}
	}

	/**
	 * Decodes exactly one ASN.1 object; anything that is not a SEQUENCE, or a SEQUENCE that
	 * CertificateList rejects with IllegalArgumentException, becomes DecodeException, and bytes
	 * after the first object are not read.
	 */
	private void init(InputStream in) throws IOException, DecodeException
	{
		ASN1InputStream ain = new ASN1InputStream(in);
		try {
			DERObject obj = ain.readObject();
			if (!(obj instanceof ASN1Sequence))
				throw new DecodeException("bad crl");

			crl = new CertificateList((ASN1Sequence)obj);
		} catch (IllegalArgumentException e) {
			throw new DecodeException("bad crl");
		}
	}

	/**
	*
	* @return the thisUpdate time
	*/
	public Date getThisUpdate()
	{
		return crl.getTBSCertList().getThisUpdate().getDate();
	}

	/**
	*
	* @return null if it isn't present, otherwise the nextUpdate time
	*/
	public Date getNextUpdate()
	{
		if (crl.getTBSCertList().getNextUpdate() == null)
			return null;

		return crl.getTBSCertList().getNextUpdate().getDate();
	}


	/**
	 * Takes the CRL to inspect as a parameter so checkCert can run it on both this CRL and the
	 * delta CRL; returns false at the first critical extension, on the CRL or on any entry, whose
	 * OID is not in the known lists, and ignores unknown non-critical ones.
	 */
	private boolean CheckCriticalExtension(X509CRL crl)
	{
		X509Extensions exts;
		X509Extension ext;
		ASN1EncodableVector v;

		TBSCertList tbsCertList = crl.crl.getTBSCertList();
		exts = tbsCertList.getExtensions();
		if (exts != null) {
			v = exts.getExtensions();
			for (int i = 0; i < v.size(); i++) {
				ext = (X509Extension)v.get(i);
				if (ext.isCritical() == true 
					&& IsInExtensions(knowncrlExts, ext.getExtId()) == false) {
					return false;	
				}
			}
		}

		TBSCertList.CRLEntry[] crlentry = tbsCertList.getRevokedCertificates();
		// Entries without extensions are skipped; an entry with only non-critical unknown
		// extensions still passes.
		for (int i = 0 ; i < crlentry.length; i++) {
			exts = crlentry[i].getExtensions();
			if (exts == null)
				continue;

			v = exts.getExtensions();
			for (int j = 0; j < v.size(); j++) {
				ext = (X509Extension)v.get(j);
				if (ext.isCritical() == true
					&& IsInExtensions(knowncrlEntryExts, ext.getExtId()) == false)
					return false;
			}
		}

		return true;
	}

	/**
	 * Linear search comparing the OID with each stored element by equals; an empty vector gives
	 * false.
	 */
	private boolean IsInExtensions(ASN1EncodableVector exts, DERObjectIdentifier oid)
	{
		for (int i = 0; i < exts.size(); i++) {
			if (oid.equals(exts.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * Decides whether this CRL can serve the certificate through the given distribution point (dp
	 * may be null when the certificate has none, idp null when the CRL has none). It checks in
	 * order: the CRL issuer, the distribution point names, attribute-certificate scope and, for V3
	 * certificates, the user/CA scope; any failed rule or undecodable extension returns false.
	 */
	private boolean IsDPMatch(IssuingDistributionPoint idp, DistributionPoint dp, X509PubKeyCertificate cert)
	{
		DistributionPointName idpname,dpname;
		GeneralNames crlIssuer, crlIssuerAltname, certIssuerAltname;

		try{
			// A malformed issuer alternative name on either side cannot be compared, so the point
			// is treated as not matching.
			crlIssuerAltname = this.getIssuerAlternativeName();
			certIssuerAltname = cert.getIssuerAlternativeName();
		}
		catch(DecodeException e)
		{
			return false;
		}

		crlIssuer = (dp==null)?null:dp.getCRLIssuer();
		if (crlIssuer != null) {
			// A dp that names its own cRLIssuer can only be served by a CRL whose idp declares it
			// indirect.
			if (idp == null || idp.IsindirectCRL() == false)
				return false;

			// The CRL issuer matches when the cRLIssuer names match either the CRL's issuer
			// alternative names or its issuer DN.
			if (crlIssuer.match(crlIssuerAltname, crl.getIssuer()) == false)
				return false;
		}else {
			// here crlIssuer is null, so the CRL must come from the certificate issuer
			if (crl.getIssuer().equals(cert.cert.getIssuer()) == false)
                    return false;

			// when both sides carry an issuer alternative name, they must be equal
			if (crlIssuerAltname != null && certIssuerAltname != null) {
                 if (crlIssuerAltname == null || certIssuerAltname == null)
                    return false;
	
				if (crlIssuerAltname.equals(certIssuerAltname) == false)
					return false;
			}

		}

		// Name checks run only when the idp carries a distribution point name; with no idp name
		// any dp name is accepted.
		idpname = (idp==null)?null:idp.getDistributionPoint();
		if (idpname != null) {
			dpname = (dp==null)?null:dp.getDistributionPointName();
			if (dpname == null) {
				// The distribution point name is present in the idp and absent
				// from the dp: one of the idp names must match one of the
				// names in the cRLIssuer field of the dp.
				if (crlIssuer == null)
					return false;

				GeneralNames gns;

				if (idpname.getType() == DistributionPointName.NAME_RELATIVE_TO_CRL_ISSUER) {
					// join the CRL issuer and the relative name into a full name
					gns = getFullName(null,crl.getIssuer(), idpname.getnameRelativeToCRLIssuer());
					if (gns == null)
						return false;
				}else {
					gns = idpname.getfullName();
				}

				// At least one expanded idp name must equal one name of the dp's cRLIssuer.
				if (gns.matchone(crlIssuer) == false)
					return false;

			}else if (dpname.getType() == idpname.getType()){
					// both names use the same form and are compared directly

				if (dpname.getType() == DistributionPointName.NAME_RELATIVE_TO_CRL_ISSUER) {
					if (dpname.getnameRelativeToCRLIssuer().equals(idpname.getnameRelativeToCRLIssuer())==false)
						return false;
				}else {
					if (dpname.getfullName().matchone(idpname.getfullName()) == false)
						return false;
				}
			}else if (dpname.getType() == DistributionPointName.NAME_RELATIVE_TO_CRL_ISSUER) {

				// dp uses a relative name: expand it against the cRLIssuer (or the
				// certificate issuer) and match it with the full name in the idp.
				
				GeneralNames gns1 = getFullName(crlIssuer,cert.cert.getIssuer(), dpname.getnameRelativeToCRLIssuer()); 
				if (gns1 == null)
						return false;
				if (gns1.matchone(idpname.getfullName()) == false)
						return false;

			}else {  
				// here idpname is nameRelativeToCRLIssuer and dpname is fullName:
				// expand the idp name against the CRL issuer and match it with
				// the full name in the dp

				GeneralNames gns1 = getFullName(null,crl.getIssuer(), idpname.getnameRelativeToCRLIssuer()); 
				if (gns1 == null)
					return false;
				if (gns1.matchone(dpname.getfullName()) == false)
						return false;

			}
		}

		// A CRL that only covers attribute certificates never applies to a public-key certificate.
		if (idp != null) {
			if (idp.ContainsAttributeCerts() == true)
				return false;
		}

		// Basic constraints exist only in V3 certificates, so the user/CA scope of the idp can
		// only be checked for V3; checkCert reports the other versions as undetermined instead.
		if (cert.getVersion() == X509PubKeyCertificate.V3 && idp != null) {
			BasicConstraints bc;

			try {
			    // A basic constraints extension that fails to decode rejects the match rather than
			    // being treated as absent.
			    bc = cert.getBasicConstraints();
			}
			catch (DecodeException e) {
			    return false;
			}

			// If onlyContainsUserCerts is asserted in the idp, the certificate
			// must not include basic constraints with the cA boolean asserted.

			if (idp.ContainsUserCerts() == true && 
				bc != null && bc.isCA() == true)
				return false;

			// If onlyContainsCACerts is asserted in the idp, the certificate
			// must include basic constraints with the cA boolean asserted.

			if (idp.ContainsCACerts() == true &&
				(bc == null || bc.isCA() == false))
				return false;
		}      

		return true;
	}

	/**
	 * Each of these overloads delegates to the full checkCert with ALLREASON as the concerned
	 * reasons; those without a date check against the current time, and the missing delta CRL or
	 * undetermined-info holder is passed as null.
	 */
	public int checkCert(X509PubKeyCertificate cert, RevocationInfo revinfo)
	{
		return checkCert(cert, X509CRL.ALLREASON, new Date(), null, revinfo,  null);
	}

	public int checkCert(X509PubKeyCertificate cert, RevocationInfo revinfo, UndeterminedInfo unInfo)
	{
		return checkCert(cert, X509CRL.ALLREASON, new Date(), null, revinfo, unInfo);
	}

	public int checkCert(X509PubKeyCertificate cert, X509CRL dCRL, RevocationInfo revinfo)
	{
		return checkCert(cert, X509CRL.ALLREASON, new Date(), dCRL, revinfo, null);
	}

	public int checkCert(X509PubKeyCertificate cert, X509CRL dCRL, RevocationInfo revinfo, UndeterminedInfo unInfo)
	{
		return checkCert(cert, X509CRL.ALLREASON, new Date(), dCRL, revinfo, unInfo);
	}

	public int checkCert(X509PubKeyCertificate cert, Date checkdate, X509CRL dCRL, RevocationInfo revinfo, UndeterminedInfo unInfo)
	{
		return checkCert(cert, X509CRL.ALLREASON, checkdate, dCRL, revinfo, unInfo);
	}

	public int checkCert(X509PubKeyCertificate cert, Date checkdate, X509CRL dCRL, RevocationInfo revinfo)
	{
		return checkCert(cert, X509CRL.ALLREASON, checkdate, dCRL, revinfo, null);
	}

	/**
	* @param cert  the certificate to check
	* @param concernedReason combination of X509CRL.UNUSED X509CRL.KEY_COMPROMISE ..., must not be 0
	* @param checkdate the check time, the current time when null
	* @param dCRL delta crl, maybe null.
	* @param revinfo receives the revocation information; it isn't useful when
	*						function return X509CRL.UNDETERMINED X509CRL.NOTINVALIDITY
	* @param unInfo receives the reason when the status is undetermined, maybe null
	* @return it doesn't check cert useful except for cert signature and place value
	*	and this crl useful. return NOTINVALIDITY, this crl is invalidity at 'checkdate'
	*	and maybe there is delta crl to notice beforehand. 
	*/
	public int checkCert(X509PubKeyCertificate cert, long concernedReason, Date checkdate, X509CRL dCRL, RevocationInfo revinfo, UndeterminedInfo unInfo)
	{
		// Bit mask of reasons this CRL covers for the certificate; -1 sets every bit and means all
		// reasons are covered.
		long reason_mask;
		boolean use_deltas;
		TBSCertList.CRLEntry entry;

		if (concernedReason == 0)
			throw new IllegalArgumentException("bad concerned Reason");

		// Without a delta CRL this CRL must be complete; with one, the pair must pass dCRLIsMatch
		// before anything else is read.
		if (dCRL == null) {
			use_deltas = false;
			if (isDeltaCRL() == true) 
				return BADCRL;
		}else {
			use_deltas = true;
			if (dCRLIsMatch(dCRL) == false)
				return BADDELTACRL;
		}

		// Both CRLs must pass the critical-extension check; a failure on the delta CRL is reported
		// as BADDELTACRL so the caller can tell which one is unusable.
		if (CheckCriticalExtension(this) == false)
			return BADCRL;

		if (use_deltas == true) {
			if (CheckCriticalExtension(dCRL) == false)
				return BADDELTACRL;
		}
			
		CRLDistPoint crldp;
		IssuingDistributionPoint idp;
		try {
			crldp = cert.getCRLDP();
			idp = getIDP();
		}
		catch (DecodeException e) {
			// A malformed CRL distribution points extension on the certificate is also reported as
			// BADCRL.
			return BADCRL;
		}

		// entries naming another certificate issuer are only allowed in indirect CRLs
		if (idp == null || idp.IsindirectCRL() == false) {
			// Any entry carrying a certificate issuer extension makes a non-indirect CRL unusable,
			// even if it is not the certificate's entry.
			TBSCertList.CRLEntry[] entries = crl.getRevokedCertificates();
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].getExtensions() == null)
					continue;
				if (entries[i].getExtensions().getExtension(X509Extensions.CertificateIssuer) == null)
					continue;

				return BADCRL;
			}
		}

		// Three cases set the reason mask: no distribution data at all, the certificate's
		// distribution points, or only the CRL's idp.
		if (crldp == null && idp == null) {
			// Without distribution points the CRL issuer must be the same
			// as the certificate issuer.

			if (BasicX509PubKeyCertPathValidator.X509NameEqual(crl.getIssuer(),cert.cert.getIssuer()) == false)
				return BADCRL;

			// A CRL issued directly by the certificate issuer with no distribution data covers
			// every reason.
			reason_mask = -1;

		}else if (crldp != null) {
			// at least one distribution point of the certificate must match this CRL
			reason_mask = 0;
			boolean suit = false;
			DistributionPoint[] dps = crldp.getDistributionPoint();
			// Every matching point contributes to the mask; a CRL is rejected only when no point
			// matches.
			for (int i = 0; i < dps.length; i++) {
				if (IsDPMatch(idp,dps[i],cert) == false)
					continue;

				suit = true;
				try {
					if (idp != null && 
						idp.getReasons() != null && 
						dps[i].getReasonFlags() != null) {

						// When both sides limit reasons only their common bits count; for example
						// idp reasons 0x06 and dp reasons 0x03 add 0x02, KEY_COMPROMISE.
						reason_mask |= idp.getReasons().getValue() 
							& dps[i].getReasonFlags().getValue();
	
					}else if (idp != null &&
						idp.getReasons() != null) {

						reason_mask |= idp.getReasons().getValue();
	
					}else if (dps[i].getReasonFlags() == null) {
	
						// A matching dp without reason flags covers every reason, so further
						// points cannot widen the mask and the loop stops.
						reason_mask = -1;
						break;
	
					}else {
						reason_mask |= dps[i].getReasonFlags().getValue();
					}
				}
				catch (OverflowException e) {
					// ReasonFlags too large to fit in a long make the CRL unusable.
					return X509CRL.BADCRL;
				}
			}
			if (suit == false){
				return BADCRL;
			}

		}else {
			// The certificate has no distribution points; only the idp is used.
			if (idp.getReasons() == null) {
				reason_mask = -1;
			}else {
				try {
					reason_mask = idp.getReasons().getValue();
				} 
				catch (OverflowException e) {
					return BADCRL;
				}
			}
			// The idp alone must still match the certificate issuer and scope, checked here with
			// no distribution point.
			if (IsDPMatch(idp, null, cert) == false)
				return BADCRL;
		}

		// A zero mask means the matched points share no reason, so the CRL gives no coverage at
		// all.
		if (reason_mask == 0) {
			return BADCRL;
		}
		// all reasons from unused up to certificateHold are covered
		if ((reason_mask & 0x7F) == 0x7F) {
			reason_mask = -1;
		}

		// -1 means no entry has been found yet; the base CRL is consulted only while it stays -1,
		// so an entry in the delta CRL takes precedence over one in this CRL.
		long cert_status = -1;
		Date date = null;
		String holdInstruction = "";
		boolean hasReasonCode = false;
		Date invalidityDate = null;
		boolean hasInvalidityDate = false;
		boolean inDeltaCRL = false;

		try {
			if (use_deltas && (entry=dCRL.getCRLEntry(cert)) != null) {

				date = getRevocationDate(entry);
				cert_status = getCRLReason(entry);
				// getCRLReason returns Long.MIN_VALUE, whose top bit is set, when the entry has no
				// reason code; such an entry is treated as reason 0, unspecified, with
				// hasReasonCode false.
				if ((cert_status & 0x8000000000000000L) != 0){
					hasReasonCode = false;
					cert_status = 0;
				}else {
					hasReasonCode = true;
				}

				holdInstruction = getHoldInstruction(entry);
				invalidityDate = getInvalidityDate(entry);
				if (invalidityDate == null)
					hasInvalidityDate = false;
				else
					hasInvalidityDate = true;

				inDeltaCRL = true;

			}

			// Reached with a found delta entry only if none was found there; for example a delta
			// entry with reason 8 sets cert_status to 8, skips this lookup and is turned into -1
			// below, hiding a hold in this CRL.
			if (cert_status == -1 && (entry=getCRLEntry(cert)) != null) {

				date = getRevocationDate(entry);
				cert_status = getCRLReason(entry);
				if ((cert_status & 0x8000000000000000L) != 0){
					hasReasonCode = false;
					cert_status = 0;
				}else {
					hasReasonCode = true;
				}

				holdInstruction = getHoldInstruction(entry);
				invalidityDate = getInvalidityDate(entry);
				if (invalidityDate == null)
					hasInvalidityDate = false;
				else
					hasInvalidityDate = true;
			}
		}
		catch (DecodeException e) {
			return X509CRL.BADCRL;
		}

		// removeFromCRL counts as not revoked
		if (cert_status == 8)
			cert_status = -1;

		if (checkdate == null) {
			checkdate = new Date();
		}

		// Translates the reason code to its flag; -1 and 8 map to -1 and stay valid, while a code
		// such as 7 maps to 0 and yields UNDETERMINED with reasonCode 7.
		long retreason = X509CRL.ConVReasonCode(cert_status);
		if (retreason == 0)
		{
			// unknown reason code
			if(unInfo != null){
				unInfo.reason = UndeterminedInfo.UNSUPPORTEDREASON;
				unInfo.reasonCode = cert_status;
			}
			return X509CRL.UNDETERMINED;
		}
		
		// The earlier of revocation date and invalidity date; for a certificate with no entry both
		// are null and the result is not used.
		Date compDate = getInvalidityDate(date, invalidityDate);
			
		// Every reason except certificateHold (6) is final: the certificate is REVOKED from
		// compDate onwards, and a check time before that date gives NOTINVALIDITY.
		if (cert_status != -1 &&
			cert_status != 6)
		{
			if(revinfo != null){
				revinfo.date = date;
				revinfo.hasInvalidityDate = hasInvalidityDate;
				revinfo.invalidityDate = invalidityDate;
				// Hold instructions are reported only for certificateHold entries, so revoked
				// entries always get an empty one.
				revinfo.holdInstruction ="";
				revinfo.reason = retreason;
				revinfo.hasReason = hasReasonCode;
			}
			if (checkdate.compareTo(compDate) >= 0) {
				// revoked since the earlier of the revocation date and the invalidity date
				if(unInfo != null){
					unInfo.reason = UndeterminedInfo.NOENOUGHTREASON;
					unInfo.reasonmask = reason_mask;
				}
				return X509CRL.REVOKED;
			}else {
				return X509CRL.NOTINVALIDITY;
			}
		}
		// A hold counts only while the CRL that lists it is still current, so nextUpdate decides
		// between CERTHOLD and NOTINVALIDITY.
		if (cert_status == 6) {

			if (revinfo != null) {
				revinfo.date = date;
				revinfo.hasInvalidityDate = hasInvalidityDate;
				revinfo.invalidityDate = invalidityDate;
				revinfo.holdInstruction = holdInstruction;
				revinfo.reason = retreason;
				revinfo.hasReason = hasReasonCode;
			}

			if (checkdate.compareTo(compDate) < 0 ) 
			{
				return X509CRL.NOTINVALIDITY;
			}
			// Example: hold listed in this CRL with nextUpdate of day 10; a check on day 8 gives
			// CERTHOLD, while a check on day 12 falls through to the delta CRL's nextUpdate only
			// if the entry came from the delta.
			Date nextUpdate = getNextUpdate();

			if (nextUpdate == null) {   

				if (inDeltaCRL == true)
				{
					nextUpdate = dCRL.getNextUpdate();

					if (nextUpdate == null)
						return X509CRL.NOTINVALIDITY;
					// here it must check nextUpdate and don't use this.nextUpdate.

					if (checkdate.compareTo(nextUpdate) <= 0) {
						if(unInfo != null){
							unInfo.reason = UndeterminedInfo.NOENOUGHTREASON;
							unInfo.reasonmask = reason_mask;
						}
						return X509CRL.CERTHOLD;
					}
					return X509CRL.NOTINVALIDITY;   
				}else {
					return X509CRL.NOTINVALIDITY;
				}
			}
			if (checkdate.compareTo(nextUpdate) <= 0) {
				return X509CRL.CERTHOLD;
			}

			if (inDeltaCRL == true) {

				// here needn't check thisUpdate

				nextUpdate = dCRL.getNextUpdate();

				if (nextUpdate == null)
					return X509CRL.NOTINVALIDITY;

				// here it must check nextUpdate and don't use this.nextUpdate.

				if (checkdate.compareTo(nextUpdate) <= 0)
					return X509CRL.CERTHOLD;
				else
					return X509CRL.NOTINVALIDITY;

			}else {
				return X509CRL.NOTINVALIDITY;
			}
		}

		// certificate isn't revoked: check the validity of the crl
		Date thisUpdate = getThisUpdate();

		if (checkdate.compareTo(thisUpdate) < 0)
		{
			return X509CRL.NOTINVALIDITY;
		}

		Date nextUpdate = getNextUpdate();
		if (nextUpdate == null) {
			return X509CRL.NOTINVALIDITY; 
		}

		// Without a delta CRL, a check after this CRL's nextUpdate means the list is stale.
		if (use_deltas == false && checkdate.compareTo(nextUpdate) > 0)
		{
			return X509CRL.NOTINVALIDITY;
		}

		if (use_deltas) {
			// With a delta CRL the later of the two nextUpdate values bounds the check; for
			// example base day 10 and delta day 12 accept a check on day 11.
			if (dCRL.getNextUpdate() != null && nextUpdate.before(dCRL.getNextUpdate()))
				nextUpdate = dCRL.getNextUpdate();

			if (checkdate.compareTo(nextUpdate) > 0)
				return X509CRL.NOTINVALIDITY;
		}

		// Every concerned reason must be covered; with concernedReason ALLREASON (0x1FF) a mask of
		// -1 passes, while a mask of 0x02 fails and reports the covered mask.
		if ((reason_mask&concernedReason) != concernedReason) {
			if(unInfo != null){
				unInfo.reason = UndeterminedInfo.NOENOUGHTREASON;
				unInfo.reasonmask = reason_mask;
				// The cert-type flag is added to the reason rather than replacing it, so the
				// caller learns both causes at once.
				if (cert.getVersion() != X509PubKeyCertificate.V3 && idp != null && 
					(idp.ContainsCACerts() || idp.ContainsUserCerts())) {
					unInfo.reason |= UndeterminedInfo.UNDETERMINEDCERTTYPE;
					unInfo.ContainsCACerts = idp.ContainsCACerts();
					unInfo.ContainsUserCerts = idp.ContainsUserCerts();
				}
			}
			return X509CRL.UNDETERMINED;
		}

		// A non-V3 certificate cannot prove it is a user or CA certificate, so a CRL limited to
		// one of those types cannot decide its status.
		if (cert.getVersion() != X509PubKeyCertificate.V3 && idp != null && 
			(idp.ContainsCACerts() || idp.ContainsUserCerts())) {

			if(unInfo != null){
				unInfo.reason = UndeterminedInfo.UNDETERMINEDCERTTYPE;
				unInfo.ContainsCACerts = idp.ContainsCACerts();
				unInfo.ContainsUserCerts = idp.ContainsUserCerts();
			}
			return X509CRL.UNDETERMINED;
		}

		return X509CRL.UNREVOKED;
	}

	/**
	 * Returns null when the CRL has no extensions or no issuing distribution point, and throws
	 * DecodeException when the extension is present but not a decodable SEQUENCE.
	 */
	private IssuingDistributionPoint getIDP() throws DecodeException
	{
		TBSCertList tbsCertList = crl.getTBSCertList();
		X509Extensions exts = tbsCertList.getExtensions();
		if (exts == null)
			return null;

		X509Extension ext = exts.getExtension(X509Extensions.IssuingDistributionPoint);
		if (ext == null)
			return null;

		DERObject obj = ext.getObject();
		if (obj == null)
			throw new DecodeException("bad extension");
		if (!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");
	
		try {                       
		    return new IssuingDistributionPoint((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e) {
			throw new DecodeException("bad idp extension");
		}
	}

	/**
	* @return false if this crl hasn't idp extension, the idp can't be decoded
	*	or it isn't an indirect CRL
	*/
	public boolean isIndirectCRL()
	{
		IssuingDistributionPoint idp = null;
		try {
			// A malformed idp is reported as not indirect rather than as an error.
			idp = getIDP();
		}
		catch (DecodeException e) {
			return false;
		}

		if (idp == null) 
			return false;
		else
			return idp.IsindirectCRL();
	}

	/**
	* @return  false if this crl hasn't DeltaCRLIndicator 
	*         and CRLNumber extensions.
	* just determine if it is a DeltaCRL type.
	* can't check othor crl type and crl version.
	*/
	public boolean isDeltaCRL()
	{
		// Both CRLNumber and DeltaCRLIndicator must be present as non-negative INTEGERs; a
		// missing, mistyped or negative value in either gives false.
		TBSCertList tbsCertList = crl.getTBSCertList();
		X509Extensions exts = tbsCertList.getExtensions();
		if (exts == null)
			return false;

		X509Extension ext = exts.getExtension(X509Extensions.CRLNumber);
		if (ext == null)
			return false;

		DERObject obj = ext.getObject();
		if (obj == null)
			return false;
		if (!(obj instanceof DERInteger))
			return false;

		if (((DERInteger)obj).getValue().signum() < 0)
			return false;

		ext = exts.getExtension(X509Extensions.DeltaCRLIndicator);
		if (ext == null) 
			return false;

		obj = ext.getObject();
		if (obj == null)
			return false;

		if (!(obj instanceof DERInteger))
			return false;

		if (((DERInteger)obj).getValue().signum() < 0)
			return false;

		return true;
	}

	// this crl must be a complete crl and dCRL must be a DeltaCRL for it.
	boolean dCRLIsMatch(X509CRL dCRL)
	{
		// Rejects a delta passed as the base and a complete CRL passed as the delta, before any
		// number is read.
		if (isDeltaCRL() == true)
			return false;

		if (dCRL.isDeltaCRL() == false)
			return false;

		TBSCertList crltbsCertList = this.crl.getTBSCertList();
		TBSCertList dcrltbsCertList = dCRL.crl.getTBSCertList();

		// The delta must come from the same issuer DN as this CRL.
		if (!this.crl.getIssuer().equals(dcrltbsCertList.getIssuer()))
			return false;

		X509Extensions crlexts = crltbsCertList.getExtensions();
		// This CRL needs extensions to carry its CRLNumber; the delta's extensions are known to
		// exist because isDeltaCRL returned true for it.
		if (crlexts == null)
			return false;
		X509Extensions dcrlexts = dcrltbsCertList.getExtensions();
		X509Extension crlext,dcrlext;
		DERObject crlextobj, dcrlextobj;

		crlext = crlexts.getExtension(X509Extensions.IssuingDistributionPoint);
		dcrlext = dcrlexts.getExtension(X509Extensions.IssuingDistributionPoint);
		// Either both CRLs carry an issuing distribution point with equal decoded values, or
		// neither carries one.
		if (crlext != null) {
			if (dcrlext == null)
				return false;

			crlextobj = crlext.getObject();
			if (crlextobj == null || !(crlextobj instanceof ASN1Sequence))
				return false;

			dcrlextobj = dcrlext.getObject();
			if (dcrlextobj == null || !(dcrlextobj instanceof ASN1Sequence))
				return false;

			IssuingDistributionPoint crlidp, dcrlidp;
			try {                                          
				crlidp = new IssuingDistributionPoint((ASN1Sequence)crlextobj);
				dcrlidp =  new IssuingDistributionPoint((ASN1Sequence)dcrlextobj);
			}
			catch (IllegalArgumentException e){
				return false;
			}

			if (crlidp.equals(dcrlidp) == false)
				return false;

		}else {
			if (dcrlext != null)
				return false;
		}

		crlext = crlexts.getExtension(X509Extensions.CRLNumber);
		if (crlext == null)
			return false;

		crlextobj = crlext.getObject();
		if (crlextobj == null)
			return false;
		if (!(crlextobj instanceof DERInteger))
			return false;

		// Example: base number 5, delta indicator 4, delta number 7 passes both checks below,
		// since 5 is not below 4 and 5 is below 7.
		BigInteger crlnum = ((DERInteger)crlextobj).getValue();

		dcrlext = dcrlexts.getExtension(X509Extensions.CRLNumber);
		dcrlextobj = dcrlext.getObject(); // checked by isDeltaCRL
		BigInteger dcrlnum = ((DERInteger)dcrlextobj).getValue();
	
		dcrlext = dcrlexts.getExtension(X509Extensions.DeltaCRLIndicator);
		dcrlextobj = dcrlext.getObject();// checked by isDeltaCRL
		BigInteger dcrlbasenum = ((DERInteger)dcrlextobj).getValue();

		// the complete CRL number must not be less than the base CRL number
		// indicated in the delta CRL indicator extension
		if (crlnum.compareTo(dcrlbasenum) < 0) 
			return false;

		// the complete CRL number must be less than the delta CRL number
		if (crlnum.compareTo(dcrlnum) >= 0)
			return false;

		// the complete CRL must be issued before the delta CRL
		if (crltbsCertList.getThisUpdate().getDate().compareTo(dcrltbsCertList.getThisUpdate().getDate()) >= 0)
			return false;

		// The base CRL and the delta CRL must have the same value for the
		// authority key identifier extension.

		crlext = crlexts.getExtension(X509Extensions.AuthorityKeyIdentifier);
		dcrlext = dcrlexts.getExtension(X509Extensions.AuthorityKeyIdentifier);
		// As with the idp, the authority key identifier must be present in both with equal values,
		// or absent in both.
		if (crlext != null) {
			if (dcrlext == null)
				return false;

			crlextobj = crlext.getObject();
			if (crlextobj == null || !(crlextobj instanceof ASN1Sequence))
				return false;

			dcrlextobj = dcrlext.getObject();
			if (dcrlextobj == null || !(dcrlextobj instanceof ASN1Sequence))
				return false;

			AuthorityKeyIdentifier crlakid, dcrlakid;
			try {                                          
				crlakid = new AuthorityKeyIdentifier((ASN1Sequence)crlextobj);
				dcrlakid =  new AuthorityKeyIdentifier((ASN1Sequence)dcrlextobj);
			}
			catch (IllegalArgumentException e){
				return false;
			}

			if (crlakid.equals(dcrlakid) == false)
				return false;

		}else {
			if (dcrlext != null)
				return false;
		}
		return true;
	}

	/**
	 * Finds the entry whose serial number equals the certificate's and whose effective issuer
	 * matches the certificate issuer. Entries start out attributed to this CRL's issuer,
	 * alternative names plus DN; a certificate issuer entry extension switches the issuer for that
	 * entry and all later ones until the next such extension. The first match is returned, null
	 * when none matches, and a malformed issuer extension throws DecodeException.
	 */
	TBSCertList.CRLEntry getCRLEntry(X509PubKeyCertificate cert) throws DecodeException
	{
		BigInteger sn = cert.cert.getSerialNumber().getValue();

		GeneralNames crlIssuerAltName = getIssuerAlternativeName();
		GeneralNames Issuer;
		if (crlIssuerAltName == null) {
			Issuer = new GeneralNames(new DERSequence(new GeneralName(crl.getIssuer())));
		}else {
			Issuer = crlIssuerAltName;
			// Adds the issuer DN to the alternative names so either form can match the certificate
			// issuer.
			Issuer.add(new GeneralName(crl.getIssuer()));
		}

		TBSCertList.CRLEntry[] crlentry = crl.getRevokedCertificates();
		X509Extension ext;
		DERObject obj;
		GeneralNames certIssuerAltName = cert.getIssuerAlternativeName();

		for (int i = 0; i < crlentry.length; i++) {
			// a certificate issuer entry extension applies to this entry
			// and to the following entries

			if (crlentry[i].getExtensions() != null) {
				ext = crlentry[i].getExtensions().getExtension(X509Extensions.CertificateIssuer);
				if (ext != null) {
					obj = ext.getObject();
					if (obj == null)
						throw new DecodeException("bad extension");
					if (!(obj instanceof ASN1Sequence))
						throw new DecodeException("bad extension");

					try{
						Issuer = new GeneralNames((ASN1Sequence)obj);
					}
					catch (IllegalArgumentException e){
						throw new DecodeException("bad crlIssuer extension");
					}
				}
			}
			if (crlentry[i].getUserCertificate().getValue().equals(sn) &&
				Issuer.match(certIssuerAltName, cert.cert.getIssuer()) == true)
				return crlentry[i];
		}

		return null;
	}

	/**
	 * Returns the reasonCode enumerated value, or Long.MIN_VALUE when the entry has no extensions
	 * or no reasonCode; checkCert tests the top bit of the result to detect that case.
	 */
	long getCRLReason(TBSCertList.CRLEntry entry) throws DecodeException
	{
		if (entry.getExtensions() == null)
			return Long.MIN_VALUE;

		X509Extension ext = entry.getExtensions().getExtension(X509Extensions.ReasonCode);
		if (ext == null)
			return Long.MIN_VALUE;

		DERObject obj = ext.getObject();
		if (obj == null)
			throw new DecodeException("bad extension");
		if (!(obj instanceof DEREnumerated))
			throw new DecodeException("bad crlreason extension");

		// The enumerated value is narrowed to an int and then widened to a long.
		return ((DEREnumerated)obj).getValue().intValue();
	}

	/**
	 * Returns the hold instruction OID in dotted form, or an empty string when the entry has none.
	 */
	String getHoldInstruction(TBSCertList.CRLEntry entry) throws DecodeException
	{
		if (entry.getExtensions() == null) {
			return "";
		}
			
		X509Extension ext = entry.getExtensions().getExtension(X509Extensions.InstructionCode);
		if (ext == null)
			return "";
		DERObject obj = ext.getObject();
		if (obj == null)
			throw new DecodeException("bad extension");
		if (!(obj instanceof DERObjectIdentifier))
			throw new DecodeException("bad crlreason extension");

		return ((DERObjectIdentifier)obj).getId();
	}

	/**
	 * Returns null when the entry has no invalidity date; only a GeneralizedTime value is
	 * accepted, and any other type throws DecodeException.
	 */
	Date getInvalidityDate(TBSCertList.CRLEntry entry) throws DecodeException
	{
		if (entry.getExtensions() == null)
			return null;

		X509Extension ext = entry.getExtensions().getExtension(X509Extensions.InvalidityDate);
		if (ext == null)
			return null;

		DERObject obj = ext.getObject();
		if (obj == null)
			throw new DecodeException("bad extension");
		if (!(obj instanceof DERGeneralizedTime))
			throw new DecodeException("bad crlreason extension");

		return new Time((DERGeneralizedTime)obj).getDate();

	}

	Date getRevocationDate(TBSCertList.CRLEntry entry)
	{
		return entry.getRevocationDate().getDate();
	}

	/**
	 * Decodes the issuer alternative name extension into a new GeneralNames on each call; null
	 * when absent, DecodeException when malformed.
	 */
	GeneralNames getIssuerAlternativeName() throws DecodeException
	{
		X509Extensions exts = crl.getTBSCertList().getExtensions();
		if (exts == null)
			return null;

		X509Extension ext = exts.getExtension(X509Extensions.IssuerAlternativeName);
		if (ext == null)
			return null;

		DERObject obj = ext.getObject();
		if (obj == null)
			throw new DecodeException("bad extension");
		if (!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");

		try{
			return new GeneralNames((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e){
			throw new DecodeException("bad Issuer Alternative Name extension");
		}
	}

	public int verifySignature(X509PubKeyCertificate cert)
	{
		return verifySignature(cert, null);
	}

	/**
	* @return 1:Successful 0:Fail -1:BadCert -2:NotStandardUnsupportedAlgorithm
	*/
	public int verifySignature(X509PubKeyCertificate cert, AlgorithmParameter otherparam)
	{
		if (cert == null)
			return VERIFY_BADCERT;

		// The signer certificate's subject must equal the CRL issuer before any key is used.
		if (BasicX509PubKeyCertPathValidator.X509NameEqual(cert.cert.getSubject(), crl.getIssuer()) == false)
			return VERIFY_BADCERT;

		try {
			// Only V3 certificates carry key usage; for them a result of -1 from getKeyUsage, or a
			// missing cRLSign bit, rejects the signer.
			if (cert.getVersion() == X509PubKeyCertificate.V3) {
				long ku = cert.getKeyUsage();
				if (ku == -1)
					return VERIFY_BADCERT;
				// cRLSign key usage bit
				if ((ku & X509PubKeyCertificate.cRLSign) == 0)
					return VERIFY_BADCERT;
			}
		}
		catch (DecodeException e) {
			return VERIFY_BADCERT;
		}


		// The signature covers the encoded TBSCertList and is checked with the signer's public
		// key; any result other than 1, 0 or -1 is reported as VERIFY_FAIL.
		int rv = X509PubKeyCertificate.verify( crl.getTBSCertList(),
								 crl.getSignatureAlgorithm(),
								 crl.getSignature().toDERBitString().getBytes(),
								 cert.cert.getSubjectPublicKeyInfo(),
								 otherparam);

		if (rv == 0)
			return VERIFY_FAIL;
		if (rv == 1)
			return VERIFY_SUCCESS;
		if (rv == -1)
			return VERIFY_UNSUPPORTEDALGORITHM;

		return VERIFY_FAIL;
	}

	/**
	 * Collects every URI from the full names of the FreshestCRL distribution points, in order;
	 * returns an empty array when the extension is absent, and skips relative names and non-URI
	 * names.
	 */
	public String[] getdeltaCRLURL() throws DecodeException
	{
		CRLDistPoint crldp;

		crldp = getFreshestCRL();
		if (crldp == null)
			return new String[0];

		ArrayList list = new ArrayList();

		DistributionPoint[] dps = crldp.getDistributionPoint();
		for (int i = 0; i < dps.length; i++) {

			if (dps[i].getDistributionPointName() == null || 
				dps[i].getDistributionPointName().getfullName() == null)
				continue;

			GeneralName gns[] = dps[i].getDistributionPointName().getfullName().getNames();
			for (int j = 0; j < gns.length; j++) {
				if (gns[j].getURI() == null)
					continue;

				String uri = gns[j].getURI().getString();
				list.add(uri);
			}
		}

		return (String[])list.toArray(new String[0]);
	}

	/**
	 * Returns null when absent and throws DecodeException when the FreshestCRL extension is not a
	 * decodable SEQUENCE.
	 */
	CRLDistPoint getFreshestCRL() throws DecodeException
	{
		X509Extensions exts = crl.getTBSCertList().getExtensions();
		if (exts == null)
			return null;

		X509Extension ext = exts.getExtension(X509Extensions.FreshestCRL);
		if (ext == null)
			return null;

		DERObject obj = ext.getObject();
		if (obj == null)
			throw new DecodeException("bad extension");
		if (!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");

		try{
			return new CRLDistPoint((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e){
			throw new DecodeException("bad Freshest CRL extension");
		}
	}

	public int getVersion()
	{
		return crl.getVersion();
	}

	// maps a CRL reason code to its reason flag; -1 means not revoked, 0 an unknown code
	static long ConVReasonCode(long code)
	{
		// Codes 7, and values above 10, fall through to 0; checkCert turns that into UNDETERMINED
		// with UNSUPPORTEDREASON.
		if (code == 0)
			return X509CRL.UNUSED;

		if (code == 1)
			return X509CRL.KEY_COMPROMISE;

		if (code == 2)
			return X509CRL.CA_COMPROMISE;

		if (code == 3)
			return X509CRL.AFFILIATION_CHANGED;

		if (code == 4)
			return X509CRL.SUPERSEDED;

		if (code == 5)
			return X509CRL.CESSATION_OF_OPERATION;

		if (code == 6)
			return X509CRL.CERTIFICATE_HOLD;

		if (code == 8 || code == -1)
			return -1;

		if (code == 9)
			return X509CRL.PRIVILEGE_WITHDRAWN;

		if (code == 10)
			return X509CRL.AA_COMPROMISE;

		return 0;
	}

	/**
	 * Returns the earlier of the two dates; for example revocation on day 10 with invalidity on
	 * day 7 gives day 7, and a null invalidity date gives the revocation date.
	 */
	private Date getInvalidityDate(Date RevocationDate, Date InvalidityDate)
	{
		if (InvalidityDate == null)
			return RevocationDate;

		if (RevocationDate == null)
			return null;

		if (InvalidityDate.before(RevocationDate))
			return InvalidityDate;
		else
			return RevocationDate;
	}

	// Builds a full name from a nameRelativeToCRLIssuer. The base name is the
	// single directory name in crlIssuer, or certIssuer when crlIssuer is null
	// or holds no directory name; more than one directory name gives null.
	private GeneralNames getFullName(GeneralNames crlIssuer,X509Name certIssuer,RelativeDistinguishedName rdn)
	{
		X509Name name = null;

		if (crlIssuer != null) {
			int count = 0;
			X509Name n;

			// Only directory names in cRLIssuer count; others are ignored when choosing the base
			// name.
			GeneralName[] gns = crlIssuer.getNames();
			for (int i = 0; i < gns.length; i++) {
				n = gns[i].getDirectoryName();
				if (n == null)
					continue;

				name = n;
				count++;
			}

			if (count == 0) {
				name = certIssuer;
			}else if (count != 1) {
				return null;
			}
		}else {
			name = certIssuer;
		}

		if (name == null)
			return null;

		// re-encode the name so the rdn can be appended to a copy of it
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ASN1OutputStream asn1Out = new ASN1OutputStream(bOut);
		byte[] b;

		try {
			asn1Out.writeObject(name);
			b = bOut.toByteArray();
		}catch (Exception e) {
			return null;
		}
		
		X509Name newname;
		DERObject obj;
		ASN1Sequence gnseq = new DERSequence();
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(b);
			ASN1InputStream asn1In = new ASN1InputStream(bIn);
			obj = asn1In.readObject();
			ASN1Sequence seq = (ASN1Sequence)obj;
			// The relative name is appended as the last RDN of the copied name; for example a base
			// of C and O components with a CN rdn gives a full name ending in that CN.
			seq.add(rdn);

			newname = new X509Name(seq);
		} catch (Exception e) {
                	return null;
		}
		// The result holds exactly one directory name, the expanded one.
		gnseq.add(new GeneralName(newname));

		return new GeneralNames(gnseq);
	}

	/**
	* @return the reasons covered by this crl, ALLREASON when the idp doesn't limit them
	*/
	public long getCoverReason() throws DecodeException
	{
		// A ReasonFlags value too large for a long becomes DecodeException, as does a malformed
		// idp.
		IssuingDistributionPoint idp = getIDP();
		if (idp == null)
			return X509CRL.ALLREASON;
		else if (idp.getReasons() == null)
			return X509CRL.ALLREASON;
		else {
			try{
			    return idp.getReasons().getValue();
			}
			catch (OverflowException e) {
				throw new DecodeException("bad ReasonFlags");
			}
		}
	}

	public byte[] getEncodeValue()
	{
		// Returns the DER encoding of the held CRL.
		return DEROutputStream.DEREncode(crl);
	}


	public String getPEMEncodeValue()
	{
		// Uses the "X509 CRL" label, which the String constructor tries first, so the text can be
		// read back; null when encoding yields no bytes.
		byte[] data = DEROutputStream.DEREncode(crl);
		if (data == null || data.length == 0)
			return null;

		return PEM.encode("X509 CRL",data, 0, data.length, 0);
	}

	public CertificateList getCertificateList()
	{
		// Returns the held object itself, so changes made through it are seen by this instance.
		return crl;
	}

	/**
	 * Returns null when the CRL has no extensions, no CRLNumber, or an empty value, and throws
	 * DecodeException when the value is not an INTEGER; a negative number is returned as is.
	 */
	public BigInteger getCRLNumber() throws DecodeException
	{
		X509Extensions crlexts = crl.getTBSCertList().getExtensions();
		if (crlexts == null)
			return null;

		X509Extension crlext = crlexts.getExtension(X509Extensions.CRLNumber);
		if (crlext == null)
			return null;

		DERObject crlextobj = crlext.getObject();
		if (crlextobj == null)
			return null;
		if (!(crlextobj instanceof DERInteger))
			throw new DecodeException("bad CRLNumber");

		return ((DERInteger)crlextobj).getValue();
	}

	/**
	 * Returns the URIs of the id-ad-caIssuers access descriptions; null, not an empty array, when
	 * there are no extensions or no authority information access extension.
	 */
	public String[] getCAIssuerURL() throws DecodeException
	{
		X509Extensions exts = crl.getTBSCertList().getExtensions();
		if (exts == null)
			return null;

		X509Extension ext = exts.getExtension(X509Extensions.AuthorityInformationAccess);
		if (ext == null)
			return null;

		DERObject obj = ext.getObject();
		if (obj == null)
			throw new DecodeException("bad extension");
		if (!(obj instanceof ASN1Sequence))
			throw new DecodeException("bad extension");

		AuthorityInfoAccessSyntax aia;
		try{
			aia = new AuthorityInfoAccessSyntax((ASN1Sequence)obj);
		}
		catch (IllegalArgumentException e){
			throw new DecodeException("bad aia extension");
		}

		AccessDescription[] aps = aia.getAccessDescription();
		ArrayList list = new ArrayList();
		for (int i = 0; i < aps.length; i++) {
			// id-ad-caIssuers
			if (aps[i].getAccessMethod().getId().equals
				(OID.ad_caIssuers) == true) {

				GeneralName gn = aps[i].getAccessLocation();
				// Access locations that are not URIs are skipped.
				if (gn.getURI() == null)
					continue;

				list.add(gn.getURI().getString());
			}
		}

		return (String[])list.toArray(new String[0]);
		
	}

}
