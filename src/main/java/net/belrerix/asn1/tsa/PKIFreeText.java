/*
 * Holds a list of UTF-8 strings that encode as an ASN.1 sequence. Parsing requires at least one
 * element, and every member must be a UTF8String. Strings can be appended later; doing so drops
 * the cached encoding, so getDERObject rebuilds it from the list.
 */
package net.belrerix.asn1.tsa;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERUTF8String;

public class PKIFreeText implements DEREncodable {
	private ASN1Sequence seq  = null;
	private ASN1EncodableVector v = new ASN1EncodableVector();

	public PKIFreeText(ASN1Sequence seq) {
		if (seq.size() == 0) {
			throw new IllegalArgumentException("bad Sequence");
		}
		this.seq = seq;
		for (int i = 0; i < seq.size(); i++) {
			if (!(seq.getObjectAt(i) instanceof DERUTF8String)) {
				throw new IllegalArgumentException("bad Sequence");
			}
			v.add(seq.getObjectAt(i));
		}
	}

	public PKIFreeText(DERUTF8String str) {
		v.add(str);
	}

	public void add(DERUTF8String str) {
		v.add(str);
		// Clearing the cache makes the next getDERObject include the new string.
		seq = null;
	}

	public DERObject getDERObject() {
		if (seq == null) {
			seq = new DERSequence(v);
		}
		return seq;
	}


	public static PKIFreeText getInstance(ASN1TaggedObject obj, boolean explicit) {
		return new PKIFreeText(ASN1Sequence.getInstance(obj, explicit));
	}


	/**
	 * Returns a new array in list order, so changing it leaves the stored list as it was.
	 */
	public DERUTF8String[] getString() {
		DERUTF8String[] str = new DERUTF8String[v.size()];
		for (int i = 0; i < v.size(); i++ ) {
			str[i] = (DERUTF8String)v.get(i);
		}
		return str;
	}
}
