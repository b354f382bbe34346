package net.belrerix.asn1.cms;

import net.belrerix.asn1.DERObjectIdentifier;

/**
 * Object identifiers of the CMS content types.
 */
public interface CMSObjectIdentifiers {
   /** id-data, the plain content type (PKCS#7 data) */
   DERObjectIdentifier data = new DERObjectIdentifier("1.2.840.113549.1.7.1");
}
