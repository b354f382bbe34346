/*
 * Gives short names to the object identifiers of the content-type, message-digest and signing-time
 * attributes, each taken from the PKCS #9 identifiers.
 */
package net.belrerix.asn1.cms;

import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * contains the defined attribute object ids for CMS.
 */
public interface CMSAttributes {
   DERObjectIdentifier contentType = PKCSObjectIdentifiers.pkcs_9_at_contentType;

   DERObjectIdentifier messageDigest = PKCSObjectIdentifiers.pkcs_9_at_messageDigest;

   DERObjectIdentifier signingTime = PKCSObjectIdentifiers.pkcs_9_at_signingTime;
}
