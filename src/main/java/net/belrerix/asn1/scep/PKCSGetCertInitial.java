/*
 * Holds an issuer name and a subject name, in that order, decoded from or encoded as a two-element
 * ASN.1 sequence. The parsing constructor keeps the input sequence, so getDERObject returns it as
 * is. getInstance unwraps a tagged object before parsing.
 */
package net.belrerix.asn1.scep;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.x509.X509Name;

public class PKCSGetCertInitial implements DEREncodable {
	private ASN1Sequence seq;
	private X509Name issuer;
	private X509Name subject;

	public PKCSGetCertInitial(ASN1Sequence seq) {
		if (seq.size() != 2) {
			throw new IllegalArgumentException("bad Sequence");
		}
		// Each element may already be an X509Name or a raw sequence that is converted here;
		// anything else is rejected.
		if (seq.getObjectAt(0) instanceof X509Name) {
			issuer = (X509Name)seq.getObjectAt(0);
		} else if (seq.getObjectAt(0) instanceof ASN1Sequence) {
			issuer = new X509Name((ASN1Sequence)seq.getObjectAt(0));
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		if (seq.getObjectAt(1) instanceof X509Name) {
			subject = (X509Name)seq.getObjectAt(1);
		} else if (seq.getObjectAt(1) instanceof ASN1Sequence) {
			subject = new X509Name((ASN1Sequence)seq.getObjectAt(1));
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}
		// The input becomes the cached encoding. getDERObject rebuilds from issuer and subject
		// only when this is null.
		this.seq = seq;
	}


	public DERObject getDERObject() {
		if (seq == null) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(issuer);
			v.add(subject);
			seq = new DERSequence(v);
		}
		return seq;
	}


	public static PKCSGetCertInitial getInstance(ASN1TaggedObject obj, boolean explicit) {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);
		return new PKCSGetCertInitial(seq);
	}

	public X509Name getIssuer() {
		return issuer;
	}


	public X509Name getSubject() {
		return subject;
	}
}
