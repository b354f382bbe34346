/*
 * Pairs a hash algorithm identifier with a digest, which is held as a raw byte array. The parsing
 * constructor checks a two-element sequence and keeps it as the encoding. The other constructor
 * stores the parts, and getDERObject then builds the sequence, wrapping the bytes in an OCTET
 * STRING.
 */
package net.belrerix.asn1.tsa;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

public class MessageImprint implements DEREncodable {
	private ASN1Sequence seq  = null;
	private AlgorithmIdentifier hashAlgorithm;
	private byte[] hashedMessage;

	public MessageImprint(ASN1Sequence seq) {
		if (seq.size() != 2) {
			throw new IllegalArgumentException("bad Sequence");
		}

		if (seq.getObjectAt(0) instanceof AlgorithmIdentifier) {
			hashAlgorithm= (AlgorithmIdentifier)seq.getObjectAt(0);
		} else if (seq.getObjectAt(0) instanceof ASN1Sequence) {
			hashAlgorithm = new AlgorithmIdentifier((ASN1Sequence)seq.getObjectAt(0));
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		// The digest must be an octet string; its octets are taken out and held as bytes.
		if (seq.getObjectAt(1) instanceof ASN1OctetString) {
			hashedMessage = ((ASN1OctetString)seq.getObjectAt(1)).getOctets();
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		this.seq = seq;		
	}

	public MessageImprint(AlgorithmIdentifier algId, byte[] digest) {
		// Both arguments are required. An empty digest is accepted and encodes as an empty octet
		// string.
		if (algId == null || digest == null) {
			throw new IllegalArgumentException("null objectId");
		}
		this.hashAlgorithm = algId;
		int len = digest.length;
		// The digest is copied element by element, so later changes to the caller's array don't
		// alter this imprint.
		hashedMessage = new byte[len];
		for (int i = 0; i < len; i++) {
			hashedMessage[i] = digest[i];
		}
	}


	public AlgorithmIdentifier getAlgorithmId() {
		return hashAlgorithm;
	}


	public DERObject getDERObject() {
		if (seq == null) {
			ASN1EncodableVector v  = new ASN1EncodableVector();
			v.add(hashAlgorithm);
			v.add(new DEROctetString(hashedMessage));

			seq = new DERSequence(v);
		}

		return seq;
	}


	/**
	 * Returns the held array itself, not a copy.
	 */
	public byte[] getDigest() {
		return hashedMessage;
	}

	public static MessageImprint getInstance(ASN1TaggedObject obj, boolean explicit) {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);
		return new MessageImprint(seq);
	}
}
