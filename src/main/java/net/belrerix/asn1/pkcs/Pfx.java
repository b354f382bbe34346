package net.belrerix.asn1.pkcs;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.BERSequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.cms.ContentInfo;

/**
 * PFX ::= SEQUENCE { version INTEGER {v3(3)}, authSafe ContentInfo, macData MacData OPTIONAL }
 * PKCS#12的最外层结构
 */
public class Pfx implements DEREncodable {
	private ContentInfo authSafe;
	private MacData macData;
	private ASN1Sequence seq;

	/**
	 * macData may be null. The version is always 3.
	 */
	public Pfx(ContentInfo authSafe, MacData macData) {
		if (authSafe == null)
			throw new IllegalArgumentException("null Object");
		this.authSafe = authSafe;
		this.macData = macData;
	}

	/**
	 * Two or three elements: the version, the authSafe ContentInfo and the optional MacData, each
	 * typed or a raw SEQUENCE.
	 */
	public Pfx(ASN1Sequence seq) {
		if (seq.size() != 2 && seq.size() != 3)
			throw new IllegalArgumentException("bad Sequence");
		if (!(seq.getObjectAt(0) instanceof DERInteger))
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(1) instanceof ContentInfo)
			authSafe = (ContentInfo) seq.getObjectAt(1);
		else if (seq.getObjectAt(1) instanceof ASN1Sequence)
			authSafe = new ContentInfo((ASN1Sequence) seq.getObjectAt(1));
		else
			throw new IllegalArgumentException("bad Sequence");
		if (seq.size() == 3) {
			if (seq.getObjectAt(2) instanceof MacData)
				macData = (MacData) seq.getObjectAt(2);
			else if (seq.getObjectAt(2) instanceof ASN1Sequence)
				macData = new MacData((ASN1Sequence) seq.getObjectAt(2));
			else
				throw new IllegalArgumentException("bad Sequence");
		}
		// Kept so that getDERObject returns the received encoding.
		this.seq = seq;
	}

	public ContentInfo getAuthSafe() {
		return authSafe;
	}

	/**
	 * @return the MacData, or null when absent
	 */
	public MacData getMacData() {
		return macData;
	}

	public DERObject getDERObject() {
		if (seq == null) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new DERInteger(3));
			v.add(authSafe);
			if (macData != null)
				v.add(macData);
			seq = new BERSequence(v);
		}
		return seq;
	}
}
