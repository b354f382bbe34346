package net.belrerix.asn1.pkcs;

import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

/**
 * PrivateKeyInfo ::= SEQUENCE { version INTEGER, privateKeyAlgorithm AlgorithmIdentifier,
 * privateKey OCTET STRING, attributes [0] IMPLICIT Attributes OPTIONAL } (PKCS#8)
 * 私钥信息，privateKey中是按算法编码的私钥
 */
public class PrivateKeyInfo implements DEREncodable {
	private AlgorithmIdentifier algId;
	private ASN1OctetString privKey;
	private ASN1Sequence seq;

	/**
	 * Three or four elements; a fourth must be the context [0] attribute set.
	 */
	public PrivateKeyInfo(ASN1Sequence seq) {
		if (seq.size() != 3 && seq.size() != 4)
			throw new IllegalArgumentException("bad Sequence");
		if (!(seq.getObjectAt(0) instanceof DERInteger))
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(1) instanceof AlgorithmIdentifier)
			algId = (AlgorithmIdentifier) seq.getObjectAt(1);
		else if (seq.getObjectAt(1) instanceof ASN1Sequence)
			algId = new AlgorithmIdentifier((ASN1Sequence) seq.getObjectAt(1));
		else
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(2) instanceof ASN1OctetString)
			privKey = (ASN1OctetString) seq.getObjectAt(2);
		else
			throw new IllegalArgumentException("bad Sequence");
		if (seq.size() == 4) {
			if (!(seq.getObjectAt(3) instanceof ASN1TaggedObject)
					|| ((ASN1TaggedObject) seq.getObjectAt(3)).getTagClass() != DERTags.TAGGED
					|| ((ASN1TaggedObject) seq.getObjectAt(3)).getTagNo() != 0)
				throw new IllegalArgumentException("bad Sequence");
		}
		// Kept as the encoding; getDERObject returns it unchanged.
		this.seq = seq;
	}

	public AlgorithmIdentifier getAlgorithmId() {
		return algId;
	}

	/**
	 * @return the OCTET STRING holding the algorithm-specific key encoding
	 */
	public ASN1OctetString getPrivateKey() {
		return privKey;
	}

	public DERObject getDERObject() {
		return seq;
	}
}
