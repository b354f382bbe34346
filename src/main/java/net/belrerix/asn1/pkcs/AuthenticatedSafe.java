package net.belrerix.asn1.pkcs;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.BERSequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.cms.ContentInfo;

/**
 * AuthenticatedSafe ::= SEQUENCE OF ContentInfo
 * PKCS#12中的认证安全内容，每个ContentInfo是data、encryptedData或envelopedData
 */
public class AuthenticatedSafe implements DEREncodable {
	private ASN1Sequence seq;
	/**
	 * Holds only ContentInfo objects, because getContentInfo casts every entry.
	 */
	private ASN1EncodableVector v = new ASN1EncodableVector();

	public AuthenticatedSafe(ContentInfo[] info) {
		for (int i = 0; i < info.length; i++) {
			v.add(info[i]);
		}
	}

	/**
	 * Elements may be ContentInfo objects or raw sequences, which are parsed here. Anything else
	 * throws.
	 */
	public AuthenticatedSafe(ASN1Sequence seq) {
		for (int i = 0; i < seq.size(); i++) {
			if (seq.getObjectAt(i) instanceof ContentInfo) {
				v.add(seq.getObjectAt(i));
			} else if (seq.getObjectAt(i) instanceof ASN1Sequence) {
				v.add(new ContentInfo((ASN1Sequence) seq.getObjectAt(i)));
			} else {
				throw new IllegalArgumentException("bad Sequence");
			}
		}
		this.seq = seq;
	}

	public ContentInfo[] getContentInfo() {
		ContentInfo[] infos = new ContentInfo[v.size()];
		for (int i = 0; i < v.size(); i++)
			infos[i] = (ContentInfo) v.get(i);
		return infos;
	}

	public DERObject getDERObject() {
		if (seq == null)
			seq = new BERSequence(v);
		return seq;
	}
}
