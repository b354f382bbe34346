/*
 * Represents a PKCS#12 certificate bag, either built from an OID and a value or parsed from a
 * decoded sequence. Both paths end in getDERObject: a parsed bag returns the sequence it came
 * from, while a built bag creates a DER sequence of the OID followed by the value wrapped in an
 * explicit [0] on the first call and caches it. The getters return the stored fields, which are
 * the same whichever constructor was used.
 */
package net.belrerix.asn1.pkcs;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;

/**
 * CertBag ::= SEQUENCE { certId BAG-TYPE.&id, certValue [0] EXPLICIT BAG-TYPE.&Type }
 * 证书包，certValue一般是包含DER编码证书的OCTET STRING
 */
public class CertBag implements DEREncodable {
	private DERObjectIdentifier certId;
	private DEREncodable certValue;
	private ASN1Sequence seq;

	/**
	 * Both arguments must be non-null because getDERObject later encodes both. seq stays null
	 * until that first encoding call.
	 */
	public CertBag(DERObjectIdentifier certId, DEREncodable certValue) {
		if (certId == null || certValue == null)
			throw new IllegalArgumentException("null Object");
		this.certId = certId;
		this.certValue = certValue;
	}

	/**
	 * Requires exactly two elements: an OID and an explicit context [0] value.
	 */
	public CertBag(ASN1Sequence seq) {
		if (seq.size() != 2)
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(0) instanceof DERObjectIdentifier)
			this.certId = (DERObjectIdentifier) seq.getObjectAt(0);
		else
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(1) instanceof ASN1TaggedObject) {
			ASN1TaggedObject tagobj = (ASN1TaggedObject) seq.getObjectAt(1);
			// 必须是显式的上下文标签[0]
			if (tagobj.getTagClass() == DERTags.TAGGED
					&& tagobj.isExplicit() && tagobj.getTagNo() == 0) {
				// getObject strips the [0] wrapper, so getCertValue returns the bare inner value,
				// the same form the field constructor takes.
				this.certValue = tagobj.getObject();
				// Kept so that getDERObject returns the received encoding.
				this.seq = seq;
			} else
				throw new IllegalArgumentException("bad Sequence");
		} else
			throw new IllegalArgumentException("bad Sequence");
	}

	public DERObject getDERObject() {
		// Null only after the field constructor. The sequence is built once, and every later call
		// returns the same cached object.
		if (seq == null) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(certId);
			// true makes the [0] explicit, matching the check the parsing constructor applies.
			v.add(new DERTaggedObject(true, 0, certValue));
			seq = new DERSequence(v);
		}
		return seq;
	}

	public DERObjectIdentifier getCertId() {
		return certId;
	}

	public DEREncodable getCertValue() {
		return certValue;
	}
}
