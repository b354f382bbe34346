/*
 * Models a PKCS#12 secret bag: a type identifier paired with a value carried under an explicit
 * context tag [0]. It is either built from both parts, which must be non-null, or parsed from a
 * sequence, where any other shape throws IllegalArgumentException. getDERObject returns the parsed
 * sequence as is, or builds a DER sequence once and caches it.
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
 * SecretBag 私钥口令等被安全传输的秘密信息
 */
public class SecretBag {
	private DERObjectIdentifier secretTypeId;
	private DEREncodable secretValue;
	private ASN1Sequence seq;

	public SecretBag(DERObjectIdentifier secretTypeId, DEREncodable secretValue) {
		if (secretTypeId == null || secretValue == null)
			throw new IllegalArgumentException("null Object");
		this.secretTypeId = secretTypeId;
		this.secretValue = secretValue;
	}

	public SecretBag(ASN1Sequence seq) {
		// Unlike SafeBag, there is no optional attributes element, so the sequence must have
		// exactly two elements.
		if (seq.size() != 2)
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(0) instanceof DERObjectIdentifier)
			this.secretTypeId = (DERObjectIdentifier) seq.getObjectAt(0);
		else
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(1) instanceof ASN1TaggedObject) {
			ASN1TaggedObject tagobj = (ASN1TaggedObject) seq.getObjectAt(1);
			// 必须是显式的上下文标签[0]
			if (tagobj.getTagClass() == DERTags.TAGGED
					&& tagobj.isExplicit() && tagobj.getTagNo() == 0) {
				// The explicit tag is removed here and is added back by getDERObject.
				this.secretValue = tagobj.getObject();
				this.seq = seq;
			} else
				throw new IllegalArgumentException("bad Sequence");
		} else
			throw new IllegalArgumentException("bad Sequence");
	}

	public DERObject getDERObject() {
		if (seq == null) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(secretTypeId);
			// The value is wrapped in an explicit [0] tag, the same form that the parsing
			// constructor requires.
			v.add(new DERTaggedObject(true, 0, secretValue));
			seq = new DERSequence(v);
		}
		return seq;
	}

	public static SecretBag getInstance(ASN1TaggedObject obj, boolean explicit) {
		return new SecretBag(ASN1Sequence.getInstance(obj, explicit));
	}

	public DERObjectIdentifier getsecretTypeId() {
		return secretTypeId;
	}

	public DEREncodable getsecretValue() {
		return secretValue;
	}
}
