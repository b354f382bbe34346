/*
 * Holds a distinguished name as an ordered list of relative distinguished names, parsed from a
 * sequence whose elements are sets or already-built RDN objects. The attribute-type identifiers
 * are public static constants: some are set inline and the rest in the static block, together with
 * the lookup table and the DefaultReverse flag. ToString joins each RDN's own string form with
 * commas in either direction. equals compares RDNs position by position, and getDERObject returns
 * the sequence given to the constructor.
 */
package net.belrerix.asn1.x509;

import java.util.Hashtable;
import java.util.Map;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;

public class X509Name implements DEREncodable {

	public static final DERObjectIdentifier C = new DERObjectIdentifier(
			"2.5.4.6");

	public static final DERObjectIdentifier CN;

	public static final DERObjectIdentifier DC;

	public static final DERObjectIdentifier E;

	public static final DERObjectIdentifier EmailAddress;

	public static final DERObjectIdentifier GENERATION;

	public static final DERObjectIdentifier GIVENNAME;

	public static final DERObjectIdentifier INITIALS;

	public static final DERObjectIdentifier L;

	public static final DERObjectIdentifier O = new DERObjectIdentifier(
			"2.5.4.10");

	public static final DERObjectIdentifier OU = new DERObjectIdentifier(
			"2.5.4.11");

	public static final DERObjectIdentifier SN;

	public static final DERObjectIdentifier ST;

	public static final DERObjectIdentifier SURNAME;

	public static final DERObjectIdentifier T = new DERObjectIdentifier(
			"2.5.4.12");

	public static final DERObjectIdentifier UID;

	public static boolean DefaultReverse;

	private ASN1Sequence seq = null;

	ASN1EncodableVector v;

	static {
		CN = new DERObjectIdentifier("2.5.4.3");
		SN = new DERObjectIdentifier("2.5.4.5");
		L = new DERObjectIdentifier("2.5.4.7");
		ST = new DERObjectIdentifier("2.5.4.8");
		SURNAME = new DERObjectIdentifier("2.5.4.4");
		GIVENNAME = new DERObjectIdentifier("2.5.4.42");
		INITIALS = new DERObjectIdentifier("2.5.4.43");
		GENERATION = new DERObjectIdentifier("2.5.4.44");
		EmailAddress = new DERObjectIdentifier("1.2.840.113549.1.9.1");
		// E refers to the same object as EmailAddress, so either name can be used.
		E = EmailAddress;
		DC = new DERObjectIdentifier("0.9.2342.19200300.100.1.25");
		UID = new DERObjectIdentifier("0.9.2342.19200300.100.1.1");
		// Assigned here although it is declared at the end of the class; Java allows a static
		// initializer to assign a static field declared later.
		OIDLookUp = new Hashtable<>();
		DefaultReverse = false;
	}

	public X509Name(ASN1Sequence seq) {
		v = new ASN1EncodableVector();

		// Each element becomes an RDN in v, in the same order: a raw set is wrapped, an existing
		// RDN is added as is, and anything else throws. An empty sequence gives an empty name.
		for (int i = 0; i < seq.size(); i++) {
			if (!(seq.getObjectAt(i) instanceof ASN1Set)
					&& !(seq.getObjectAt(i) instanceof RelativeDistinguishedName)) {
				throw new IllegalArgumentException("bad Sequence");
			}
			if (seq.getObjectAt(i) instanceof ASN1Set) {
				v.add(new RelativeDistinguishedName((ASN1Set) seq.getObjectAt(i)));
			} else {
				v.add(seq.getObjectAt(i));
			}
		}
		this.seq = seq;
	}

	/**
	 * When forward is true, RDNs are listed first to last; when false, last to first. For RDNs A,
	 * B, C, forward gives "A,B,C" and reverse gives "C,B,A". The map is passed to each RDN's own
	 * formatting.
	 */
	public String ToString(boolean forward, Map map) {

		if (v.size() == 0) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		if (forward) {
			for (int i = 0; i < v.size(); i++) {
				buf.append(((RelativeDistinguishedName) v.get(i))
						.ToString(map));
				// A comma goes only between entries, so there is no trailing separator.
				if (i != v.size() - 1) {
					buf.append(",");
				}
			}
		} else {
			for (int i = v.size() - 1; i >= 0; i--) {
				buf.append(((RelativeDistinguishedName) v.get(i))
						.ToString(map));
				if (i != 0) {
					buf.append(",");
				}
			}
		}
		return buf.toString();
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof X509Name)) {
			return false;
		}

		X509Name other = (X509Name) o;
		// Requires the same count and an equal RDN at every index, so the same RDNs in a different
		// order are unequal.
		if (other.getRDNs().size() != v.size()) {
			return false;
		}
		for (int i = 0; i < v.size(); i++) {
			RelativeDistinguishedName rdn1 = (RelativeDistinguishedName) v
					.get(i);
			RelativeDistinguishedName rdn2 = (RelativeDistinguishedName) other
					.getRDNs().get(i);
			if (!rdn1.equals(rdn2)) {
				return false;
			}
		}
		return true;
	}

	public DERObject getDERObject() {
		// The constructor always sets seq, so this returns the parsed input sequence.
		if (seq == null) {
			seq = new DERSequence(v);
		}
		return seq;
	}

	public static X509Name getInstance(ASN1TaggedObject obj, boolean explicit) {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

		return new X509Name(seq);
	}

	/**
	 * Returns the vector itself, so changes made through it affect equals and ToString.
	 */
	public ASN1EncodableVector getRDNs() {
		return v;
	}

	public static Hashtable OIDLookUp;
}
