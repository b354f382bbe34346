/*
 * Models one PKCS#12 bag as an object identifier, a value under an explicit context tag [0] and an
 * optional attribute set, either parsed from a sequence or built from its parts. Parsing checks
 * the size and type of each element, throws IllegalArgumentException on any mismatch and keeps the
 * input sequence, which getDERObject then returns as is. Built instances assemble a DER sequence
 * on the first getDERObject call and cache it.
 */
package net.belrerix.asn1.pkcs;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.cms.Attributes;

/**
 * pkcs-12 safeContent元素包的最小安全元素
 */
public class SafeBag implements DEREncodable {
	DERObjectIdentifier bagId;
	DEREncodable bagValue;
	Attributes bagAttributes;

	private ASN1Sequence seq = null;

	public SafeBag(ASN1Sequence seq) {
		// Only the identifier, the tagged value and an optional attribute set are allowed, so
		// sequences of one or four elements are rejected.
		if (seq.size() != 2 && seq.size() != 3) {
			throw new IllegalArgumentException("bad Sequence");
		}
		if (seq.getObjectAt(0) instanceof DERObjectIdentifier) {
			bagId = (DERObjectIdentifier) seq.getObjectAt(0);
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}
		if (seq.getObjectAt(1) instanceof ASN1TaggedObject) {
			ASN1TaggedObject tagobj = (ASN1TaggedObject) seq.getObjectAt(1);
			// 必须是显式的上下文标签[0]
			if (tagobj.getTagClass() != DERTags.TAGGED
					|| !tagobj.isExplicit() || tagobj.getTagNo() != 0) {
				throw new IllegalArgumentException("bad Sequence");
			}
			// The tag is stripped, so bagValue holds the inner object; getDERObject adds the same
			// explicit [0] tag back when it builds an encoding.
			bagValue = tagobj.getObject();
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}
		if (seq.size() == 3) {
			// A plain set, as produced by parsing, is wrapped in Attributes; any other type in the
			// third position is rejected.
			if (seq.getObjectAt(2) instanceof Attributes) {
				bagAttributes = (Attributes) seq.getObjectAt(2);
			} else if (seq.getObjectAt(2) instanceof ASN1Set) {
				bagAttributes = new Attributes(((ASN1Set) seq.getObjectAt(2)));
			} else {
				throw new IllegalArgumentException("bad Sequence");
			}
		}
		// Keeping the input makes getDERObject return it unchanged rather than re-encoding the
		// fields.
		this.seq = seq;
	}

	public SafeBag(DERObjectIdentifier oid, DEREncodable obj,
			Attributes bagAttributes) {
		if (oid == null || obj == null) {
			throw new IllegalArgumentException("null Object");
		}
		bagId = oid;
		bagValue = obj;
		// Null attributes are allowed and give a two-element encoding.
		this.bagAttributes = bagAttributes;
	}

	public SafeBag(DERObjectIdentifier oid, DEREncodable obj) {
		if (oid == null || obj == null) {
			throw new IllegalArgumentException("null Object");
		}
		bagId = oid;
		bagValue = obj;
		bagAttributes = null;
	}

	/**
	 * 返回bag中的属性，一般是bag的别名和key identifier.
	 * 
	 * @return bag的属性Attributes
	 */

	public Attributes getBagAttributes() {
		return bagAttributes;
	}

	public DERObjectIdentifier getBagId() {
		return bagId;
	}

	public DEREncodable getBagValue() {
		return bagValue;
	}

	public DERObject getDERObject() {

		if (seq == null) {// 如果对象不是由序列解析得到的,seq为空
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(this.bagId);
			v.add(new DERTaggedObject(true, 0, this.bagValue));
			if (bagAttributes != null) {
				v.add(bagAttributes);
			}
			// The built sequence is cached, so later calls return this same object.
			seq = new DERSequence(v);
		}
		return seq;
	}

	public static SafeBag getInstance(ASN1TaggedObject obj, boolean explicit) {
		return new SafeBag(ASN1Sequence.getInstance(obj, explicit));
	}
}
