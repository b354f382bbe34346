/*
 * Represents an extended key usage list, a non-empty sequence of key purpose identifiers. The
 * sequence constructor checks each element, wraps plain object identifiers in KeyPurposeId so
 * usages holds KeyPurposeId entries, and keeps the original sequence for getDERObject. The vector
 * constructor wraps its vector in a DERSequence and passes it through the same checks.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;

public class ExtendedKeyUsage implements DEREncodable {

	ASN1EncodableVector usages = new ASN1EncodableVector();

	ASN1Sequence seq = null;

	public ExtendedKeyUsage(ASN1EncodableVector usages) {

		this(new DERSequence(usages));
		if (usages.size() == 0) {
			throw new IllegalArgumentException("bad usages");
		}

	}

	/**
	 * An empty sequence, or any element that is neither a KeyPurposeId nor a DERObjectIdentifier,
	 * throws IllegalArgumentException. Order is kept, so entry i of usages matches element i of
	 * the sequence.
	 */
	public ExtendedKeyUsage(ASN1Sequence seq) {

		if (seq.size() == 0) {
			throw new IllegalArgumentException("bad Sequence");
		}
		for (int i = 0; i < seq.size(); i++) {
			if ((!(seq.getObjectAt(i) instanceof KeyPurposeId))

			&& (!(seq.getObjectAt(i) instanceof DERObjectIdentifier))

			) {
				throw new IllegalArgumentException("bad Sequence");
			}
			if (seq.getObjectAt(i) instanceof DERObjectIdentifier) {
				this.usages.add(new KeyPurposeId((DERObjectIdentifier) seq.getObjectAt(i)));
			} else {
				this.usages.add(seq.getObjectAt(i));
			}
		}
		this.seq = seq;
	}

	/**
	 * Compares element by element in order, so the same purposes listed in a different order are
	 * unequal.
	 */
	public boolean equals(Object o) {
		if (o != null && (o instanceof ExtendedKeyUsage)) {
			ExtendedKeyUsage other = (ExtendedKeyUsage) o;
			if (this.usages.size() != other.usages.size())
				return false;
			for (int i = 0; i < this.usages.size(); i++) {
				if (!this.usages.get(i).equals(other.usages.get(i))) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}

	}

	public DERObject getDERObject() {
		if (seq == null) {
			seq = new DERSequence(usages);
		}
		return seq;
	}

	public static ExtendedKeyUsage getInstance(ASN1TaggedObject obj, boolean explicit) {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

		return new ExtendedKeyUsage(seq);
	}

	/**
	 * Returns a new array on each call, in stored order, casting each entry to
	 * DERObjectIdentifier.
	 */
	public DERObjectIdentifier[] getKeyPurposeIdArray() {
		DERObjectIdentifier[] usagesarray = new DERObjectIdentifier[this.usages.size()];
		for (int i = 0; i < this.usages.size(); i++) {
			usagesarray[i] = (DERObjectIdentifier) this.usages.get(i);
		}
		return usagesarray;
	}

	/**
	 * Calls keyPurposeId's equals against each stored entry and stops at the first match.
	 */
	public boolean hasKeyPurposeId(KeyPurposeId keyPurposeId) {
		for (int i = 0; i < this.usages.size(); i++) {
			if (keyPurposeId.equals(this.usages.get(i)))
				return true;
		}
		return false;
	}

}
