package net.belrerix.asn1.pkcs;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.cms.Attributes;
import net.belrerix.asn1.x509.SubjectPublicKeyInfo;
import net.belrerix.asn1.x509.X509Name;

/**
 * CertificationRequestInfo ::= SEQUENCE { version INTEGER, subject Name, subjectPKInfo
 * SubjectPublicKeyInfo, attributes [0] IMPLICIT Attributes } (PKCS#10)
 * 证书请求信息，即被签名的部分
 */
public class CertificationRequestInfo implements DEREncodable {
	private X509Name subject;
	private SubjectPublicKeyInfo subjectPKInfo;
	private Attributes attributes;
	private ASN1Sequence seq;

	/**
	 * Three or four elements. The [0] attribute set is required by PKCS#10 but some requests leave
	 * it out; getAttributes then returns null.
	 */
	public CertificationRequestInfo(ASN1Sequence seq) {
		if (seq.size() != 3 && seq.size() != 4)
			throw new IllegalArgumentException("bad Sequence");
		if (!(seq.getObjectAt(0) instanceof DERInteger))
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(1) instanceof X509Name)
			subject = (X509Name) seq.getObjectAt(1);
		else if (seq.getObjectAt(1) instanceof ASN1Sequence)
			subject = new X509Name((ASN1Sequence) seq.getObjectAt(1));
		else
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(2) instanceof SubjectPublicKeyInfo)
			subjectPKInfo = (SubjectPublicKeyInfo) seq.getObjectAt(2);
		else if (seq.getObjectAt(2) instanceof ASN1Sequence)
			subjectPKInfo = new SubjectPublicKeyInfo((ASN1Sequence) seq.getObjectAt(2));
		else
			throw new IllegalArgumentException("bad Sequence");
		if (seq.size() == 4) {
			if (!(seq.getObjectAt(3) instanceof ASN1TaggedObject))
				throw new IllegalArgumentException("bad Sequence");
			ASN1TaggedObject tagobj = (ASN1TaggedObject) seq.getObjectAt(3);
			// 必须是隐式的上下文标签[0]
			if (tagobj.getTagClass() != DERTags.TAGGED || tagobj.getTagNo() != 0)
				throw new IllegalArgumentException("bad Sequence");
			attributes = Attributes.getInstance(tagobj, false);
		}
		// The signature covers these exact bytes, so the received sequence is kept as the encoding.
		this.seq = seq;
	}

	public X509Name getSubject() {
		return subject;
	}

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
		return subjectPKInfo;
	}

	/**
	 * @return the attributes, or null when the [0] field is absent
	 */
	public Attributes getAttributes() {
		return attributes;
	}

	public DERObject getDERObject() {
		return seq;
	}
}
