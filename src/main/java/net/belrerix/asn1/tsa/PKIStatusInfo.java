/*
 * Carries a status integer plus optional free text and optional failure bits, decoded from or
 * encoded as a sequence of one to three elements in that order. The parsing constructor advances a
 * position counter past each element it recognises and keeps the input as the encoding. The field
 * constructor leaves encoding to getDERObject, which skips null optional parts.
 */
package net.belrerix.asn1.tsa;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;

public class PKIStatusInfo implements DEREncodable {
	private ASN1Sequence seq  = null;
	private DERInteger status;
	private PKIFreeText statusString;
	private PKIFailureInfo failInfo;

	public PKIStatusInfo(ASN1Sequence seq) {
		if (seq.size() < 1 || seq.size() > 3) {
			throw new IllegalArgumentException("bad Sequence");
		}
		int pos = 0;
		// The status integer is mandatory and must be first.
		if (seq.getObjectAt(pos) instanceof DERInteger) {
			status = (DERInteger)seq.getObjectAt(pos);
			pos++;
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		this.seq = seq;

		if (pos == seq.size()) {
			return;
		}

		// Free text is optional. If this element is neither free text nor a sequence, pos stays
		// put and the element is checked as failure info, so [INTEGER 2, BIT STRING] parses with
		// no status string.
		if (seq.getObjectAt(pos) instanceof PKIFreeText) {
			statusString = (PKIFreeText)seq.getObjectAt(pos);
			pos++;
		} else if (seq.getObjectAt(pos) instanceof ASN1Sequence) {
			statusString = new PKIFreeText((ASN1Sequence)seq.getObjectAt(pos));
			pos++;
		}
		if (pos == seq.size()) {
			return;
		}

		if (seq.getObjectAt(pos) instanceof PKIFailureInfo) {
			failInfo = (PKIFailureInfo)seq.getObjectAt(pos);
			// Failure info has to be the final element; for example, [INTEGER, BIT STRING,
			// anything] is rejected here.
			if (pos + 1 != seq.size()) {
				throw new IllegalArgumentException("bad Sequence");
			}
		} else if (seq.getObjectAt(pos) instanceof ASN1BitString) {
			// A generic bit string is converted to DER form and rewrapped as failure info.
			failInfo = new PKIFailureInfo(((ASN1BitString)seq.getObjectAt(pos)).toDERBitString());
			if (pos + 1 != seq.size()) {
				throw new IllegalArgumentException("bad Sequence");
			}
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}
	}


	/**
	 * statusString and failInfo may be null, and getDERObject then leaves them out of the
	 * encoding.
	 */
	public PKIStatusInfo(DERInteger status, PKIFreeText statusString, PKIFailureInfo failInfo) {
		this.status = status;
		this.statusString = statusString;
		this.failInfo = failInfo;
	}


	/**
	 * Produce an object suitable for an ASN1OutputStream.
	 * <pre>
	 * PKIStatusInfo ::= SEQUENCE {
	 * status        PKIStatus,
	 * statusString  PKIFreeText     OPTIONAL,
	 * failInfo      PKIFailureInfo  OPTIONAL  }
	 * </pre>
	 */
	public DERObject getDERObject() {
		if (seq == null) {
			ASN1EncodableVector v  = new ASN1EncodableVector();
			v.add(status);
			if (statusString != null) {
				v.add(statusString);
			}
			if (failInfo != null) {
				v.add(failInfo);
			}
			seq = new DERSequence(v);
		}
		return seq;
	}


	public PKIFailureInfo getFailureInfo() {
		return failInfo;
	}

	public static PKIStatusInfo getInstance(ASN1TaggedObject obj, boolean explicit) {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);
		return new PKIStatusInfo(seq);
	}


	public DERInteger getStatus() {
		return status;
	}


	public PKIFreeText getStatusString() {
		return statusString;
	}
}
