package net.belrerix.asn1.pkcs;

import net.belrerix.asn1.DERObjectIdentifier;

/**
 * PKCS object identifiers.
 */
public interface PKCSObjectIdentifiers {
	/** PKCS#9 content type attribute */
	DERObjectIdentifier pkcs_9_at_contentType = new DERObjectIdentifier("1.2.840.113549.1.9.3");

	/** PKCS#9 message digest attribute */
	DERObjectIdentifier pkcs_9_at_messageDigest = new DERObjectIdentifier("1.2.840.113549.1.9.4");

	/** PKCS#9 signing time attribute */
	DERObjectIdentifier pkcs_9_at_signingTime = new DERObjectIdentifier("1.2.840.113549.1.9.5");
}
