/*
 * Carries the salt and iteration count used by PKCS#12 password-based encryption. It can be built
 * from a byte array and an int, in which case getDERObject creates and caches a two-element DER
 * sequence on first use, or parsed from a sequence, which is then returned as-is. The getters
 * unwrap the salt bytes and the count as a BigInteger.
 */
package net.belrerix.asn1.pkcs;

import java.math.BigInteger;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DERSequence;

/**
 * pkcs-12PbeParams ::= SEQUENCE { salt OCTET STRING, iterations INTEGER }
 * PKCS#12基于口令的加密算法参数
 */
public class PKCS12PBEParams implements DEREncodable {
	private ASN1OctetString salt;
	private DERInteger iterations;
	private ASN1Sequence seq;

	/**
	 * Only the salt is null-checked. Any int count, including zero or a negative one, is wrapped
	 * unchanged.
	 */
	public PKCS12PBEParams(byte[] salt, int iterations) {
		if (salt == null)
			throw new IllegalArgumentException("null Object");
		this.salt = new DEROctetString(salt);
		this.iterations = new DERInteger(iterations);
	}

	/**
	 * Requires exactly two elements: the salt OCTET STRING and the iteration count INTEGER.
	 */
	public PKCS12PBEParams(ASN1Sequence seq) {
		if (seq.size() != 2)
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(0) instanceof ASN1OctetString)
			salt = (ASN1OctetString) seq.getObjectAt(0);
		else
			throw new IllegalArgumentException("bad Sequence");
		// The order is fixed: salt at index 0 and count at index 1. A swapped pair fails the type
		// checks.
		if (seq.getObjectAt(1) instanceof DERInteger)
			iterations = (DERInteger) seq.getObjectAt(1);
		else
			throw new IllegalArgumentException("bad Sequence");
		// Kept so that getDERObject returns the received encoding.
		this.seq = seq;
	}

	/**
	 * A parsed count beyond int range is still returned exactly. Callers that narrow it to int
	 * must check its size first.
	 */
	public BigInteger getIterations() {
		return iterations.getValue();
	}

	public byte[] getSalt() {
		return salt.getOctets();
	}

	public DERObject getDERObject() {
		// Null only after the field constructor. The first call builds the sequence and later
		// calls reuse it.
		if (seq == null) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(salt);
			v.add(iterations);
			seq = new DERSequence(v);
		}
		return seq;
	}
}
