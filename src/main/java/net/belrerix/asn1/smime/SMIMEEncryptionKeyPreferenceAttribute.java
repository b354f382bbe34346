/*
 * Builds an S/MIME encryption key preference attribute whose value set holds exactly one element.
 * Each constructor picks one form of key reference, and the tag number on that element tells a
 * reader which form was used.
 */
package net.belrerix.asn1.smime;

import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.DERSet;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.cms.Attribute;
import net.belrerix.asn1.cms.IssuerAndSerialNumber;
import net.belrerix.asn1.cms.RecipientKeyIdentifier;

public class SMIMEEncryptionKeyPreferenceAttribute extends Attribute {
	/**
	 * All three choices are implicitly tagged ([2], [1] and [0]), replacing the value's own tag.
	 */
	public SMIMEEncryptionKeyPreferenceAttribute(ASN1OctetString sKeyId) {
		super(SMIMEAttributes.encrypKeyPref, new DERSet(new DERTaggedObject(false, 2, sKeyId)));
	}

	/**
	 * Tag number 1 marks the recipient key identifier form, and readers tell the forms apart by
	 * that number alone.
	 */
	public SMIMEEncryptionKeyPreferenceAttribute(RecipientKeyIdentifier rKeyId) {
		super(SMIMEAttributes.encrypKeyPref, new DERSet(new DERTaggedObject(false, 
			1, rKeyId)));
	}
	
	public SMIMEEncryptionKeyPreferenceAttribute(IssuerAndSerialNumber issAndSer) {
		super(SMIMEAttributes.encrypKeyPref, new DERSet(new DERTaggedObject(false, 
			0, issAndSer)));
	}
}
