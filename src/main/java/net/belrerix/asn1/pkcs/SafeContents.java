/*
 * Holds an ordered list of SafeBag objects, filled from an array, from a parsed sequence or
 * through add, and encodes it as a BER sequence. The encoding is cached in seq, and add clears it
 * so that the next getDERObject rebuilds the sequence from the list.
 */
package net.belrerix.asn1.pkcs;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.BERSequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;

/**
 * PKCS-12中的SafeContents，它由一组SafeBag元素组成
 */
public class SafeContents implements DEREncodable {
	private ASN1Sequence seq;
	private ASN1EncodableVector v = new ASN1EncodableVector();

	public SafeContents(SafeBag[] bag) {
		for (int i = 0; i < bag.length; i++) {
			v.add(bag[i]);
		}
	}

	public SafeContents(ASN1Sequence seq) {
		this.seq = seq;
		// Each element must be a SafeBag or a sequence that parses as one, so the list only holds
		// SafeBag objects and the casts in getSafeBag succeed.
		for (int i = 0; i < seq.size(); i++) {
			if (seq.getObjectAt(i) instanceof SafeBag) {
				v.add(seq.getObjectAt(i));
			} else if (seq.getObjectAt(i) instanceof ASN1Sequence) {
				v.add(new SafeBag((ASN1Sequence) seq.getObjectAt(i)));
			} else {
				throw new IllegalArgumentException("bad Sequence");
			}
		}
	}

	public void add(SafeBag bag) {
		if (bag == null)
			throw new IllegalArgumentException("null Object");
		else {
			v.add(bag);
			seq = null;
		}
	}

	public DERObject getDERObject() {
		if (seq == null)
			seq = new BERSequence(v);
		return seq;
	}

	public static SafeContents getInstance(ASN1TaggedObject obj, boolean explicit) {
		return new SafeContents(ASN1Sequence.getInstance(obj, explicit));
	}

	public SafeBag[] getSafeBag() {
		SafeBag[] bags = new SafeBag[v.size()];
		for (int i = 0; i < v.size(); i++)
			bags[i] = (SafeBag) v.get(i);
		return bags;
	}

}
