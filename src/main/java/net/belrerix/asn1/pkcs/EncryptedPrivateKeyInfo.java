/*
 * Holds a PKCS#8 encrypted private key: the encryption algorithm identifier plus the ciphertext in
 * an OCTET STRING. A value built from fields is encoded lazily on the first getDERObject call as a
 * DER sequence in field order, while a parsed value returns the sequence it was read from.
 * getEncryptedData unwraps the OCTET STRING to raw bytes in either case.
 */
package net.belrerix.asn1.pkcs;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

/**
 * EncryptedPrivateKeyInfo ::= SEQUENCE { encryptionAlgorithm AlgorithmIdentifier, encryptedData
 * OCTET STRING } (PKCS#8)
 * 加密的私钥信息
 */
public class EncryptedPrivateKeyInfo implements DEREncodable {
	private AlgorithmIdentifier encryptionAlgorithm;
	private ASN1OctetString encryptedData;
	private ASN1Sequence seq;

	/**
	 * Rejects null for both arguments. Wrapping the bytes here means both constructors leave
	 * encryptedData as an ASN1OctetString.
	 */
	public EncryptedPrivateKeyInfo(AlgorithmIdentifier encryptionAlgorithm, byte[] encryptedData) {
		if (encryptionAlgorithm == null || encryptedData == null)
			throw new IllegalArgumentException("null Object");
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.encryptedData = new DEROctetString(encryptedData);
	}

	/**
	 * Requires exactly two elements: the algorithm (typed or a raw SEQUENCE) and the OCTET STRING.
	 */
	public EncryptedPrivateKeyInfo(ASN1Sequence seq) {
		if (seq.size() != 2)
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(0) instanceof AlgorithmIdentifier)
			encryptionAlgorithm = (AlgorithmIdentifier) seq.getObjectAt(0);
		else if (seq.getObjectAt(0) instanceof ASN1Sequence)
			encryptionAlgorithm = new AlgorithmIdentifier((ASN1Sequence) seq.getObjectAt(0));
		else
			throw new IllegalArgumentException("bad Sequence");
		// Any ASN1OctetString subtype is accepted, not only the DER form, and getEncryptedData
		// reads it through getOctets either way.
		if (seq.getObjectAt(1) instanceof ASN1OctetString)
			encryptedData = (ASN1OctetString) seq.getObjectAt(1);
		else
			throw new IllegalArgumentException("bad Sequence");
		// Kept so that getDERObject returns the received encoding.
		this.seq = seq;
	}

	public AlgorithmIdentifier getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public byte[] getEncryptedData() {
		return encryptedData.getOctets();
	}

	public DERObject getDERObject() {
		// Null only after the field constructor. The algorithm is written first and the data
		// second, matching the element order the parsing constructor checks.
		if (seq == null) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(encryptionAlgorithm);
			v.add(encryptedData);
			seq = new DERSequence(v);
		}
		return seq;
	}
}
