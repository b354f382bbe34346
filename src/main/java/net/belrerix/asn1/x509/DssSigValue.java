/*
 * Holds a DSS signature value, a sequence of exactly two integers r and s. The sequence it was
 * parsed from is kept and returned by getDERObject. getR and getS expose the two integers as
 * BigInteger values.
 */
package net.belrerix.asn1.x509;

import java.math.BigInteger;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;

public class DssSigValue implements DEREncodable {

	DERInteger r;
	DERInteger s;

	private ASN1Sequence seq = null;

	/**
	 * Any other length, or a non-integer in either position, throws IllegalArgumentException. r is
	 * taken from the first element and s from the second.
	 */
	public DssSigValue(ASN1Sequence seq) {

		if (seq.size() != 2)
			throw new IllegalArgumentException("bad Sequence");

		if (!(seq.getObjectAt(0) instanceof DERInteger)) {
			throw new IllegalArgumentException("bad Sequence");
		}

		if (!(seq.getObjectAt(1) instanceof DERInteger)) {
			throw new IllegalArgumentException("bad Sequence");
		}

		this.r = (DERInteger) seq.getObjectAt(0);
		this.s = (DERInteger) seq.getObjectAt(1);

		this.seq = seq;
	}

	public DERObject getDERObject() {
		if (seq == null) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(this.r);
			v.add(this.s);
			seq = new DERSequence(v);
		}
		return seq;
	}

	/**
	 * The explicit flag goes to ASN1Sequence.getInstance, which unwraps the tagged sequence before
	 * validation.
	 */
	public static DssSigValue getInstance(ASN1TaggedObject obj, boolean explicit) {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

		return new DssSigValue(seq);
	}

	public BigInteger getR() {
		return this.r.getValue();
	}

	public BigInteger getS() {
		return this.s.getValue();
	}
}
