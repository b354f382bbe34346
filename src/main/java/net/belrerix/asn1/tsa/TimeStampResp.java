/*
 * Turns a decoded time-stamp response sequence into a status and an optional token. The
 * constructor checks the shape and throws IllegalArgumentException on anything else. The input
 * sequence is kept as given and returned as the encoding.
 */
package net.belrerix.asn1.tsa;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.cms.ContentInfo;

public class TimeStampResp implements DEREncodable {
	private ASN1Sequence seq  = null;
	private PKIStatusInfo status;
	private ContentInfo timeStampToken;

	/**
	 * The status comes first and is mandatory; the time-stamp token may follow.
	 */
	public TimeStampResp(ASN1Sequence seq) {
		// An empty or three-element sequence fails here, before any element is read.
		if (seq.size() != 1 && seq.size() != 2) {
			throw new IllegalArgumentException("bad Sequence");
		}

		// The status may arrive already built or as a raw sequence that PKIStatusInfo parses; any
		// other type is rejected.
		if (seq.getObjectAt(0) instanceof PKIStatusInfo) {
			status = (PKIStatusInfo)seq.getObjectAt(0);
		} else if (seq.getObjectAt(0) instanceof ASN1Sequence) {
			status = new PKIStatusInfo((ASN1Sequence)seq.getObjectAt(0));
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		// With a single element the token field stays null.
		if (seq.size() == 2) {
			if (seq.getObjectAt(1) instanceof ContentInfo) {
				timeStampToken = (ContentInfo)seq.getObjectAt(1);
			} else if (seq.getObjectAt(1) instanceof ASN1Sequence) {
				timeStampToken = new ContentInfo((ASN1Sequence)seq.getObjectAt(1));
			} else {
				throw new IllegalArgumentException("bad Sequence");
			}
		}

		// The sequence is stored only after every check has passed.
		this.seq = seq;
	}

	public DERObject getDERObject() {
		return seq;
	}

	public PKIStatusInfo getStatusInfo() {
		return status;
	}

	/**
	 * Null when the response carries no token.
	 */
	public ContentInfo getTimeStampToken() {
		return timeStampToken;
	}
}
