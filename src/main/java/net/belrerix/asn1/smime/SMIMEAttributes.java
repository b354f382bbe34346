package net.belrerix.asn1.smime;

import net.belrerix.asn1.DERObjectIdentifier;

/**
 * S/MIME attribute object identifiers (RFC 8551).
 */
public interface SMIMEAttributes {
	/** PKCS#9 sMIMECapabilities */
	DERObjectIdentifier smimeCapabilities = new DERObjectIdentifier("1.2.840.113549.1.9.15");

	/** id-aa-encrypKeyPref */
	DERObjectIdentifier encrypKeyPref = new DERObjectIdentifier("1.2.840.113549.1.9.16.2.11");
}
