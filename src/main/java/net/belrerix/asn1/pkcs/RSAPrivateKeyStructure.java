package net.belrerix.asn1.pkcs;

import java.math.BigInteger;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;

/**
 * RSAPrivateKey ::= SEQUENCE { version, modulus, publicExponent, privateExponent, prime1, prime2,
 * exponent1, exponent2, coefficient, otherPrimeInfos OPTIONAL } (PKCS#1)
 * RSA私钥结构
 */
public class RSAPrivateKeyStructure implements DEREncodable {
	private BigInteger modulus;
	private BigInteger publicExponent;
	private BigInteger privateExponent;
	private BigInteger prime1;
	private BigInteger prime2;
	private BigInteger exponent1;
	private BigInteger exponent2;
	private BigInteger coefficient;
	private ASN1Sequence seq;

	/**
	 * The first nine elements must be INTEGERs. A tenth, the otherPrimeInfos of a multi-prime key,
	 * is accepted and not decoded.
	 */
	public RSAPrivateKeyStructure(ASN1Sequence seq) {
		if (seq.size() != 9 && seq.size() != 10)
			throw new IllegalArgumentException("bad Sequence");
		BigInteger[] values = new BigInteger[9];
		for (int i = 0; i < 9; i++) {
			if (!(seq.getObjectAt(i) instanceof DERInteger))
				throw new IllegalArgumentException("bad Sequence");
			values[i] = ((DERInteger) seq.getObjectAt(i)).getValue();
		}
		// values[0] is the version.
		modulus = values[1];
		publicExponent = values[2];
		privateExponent = values[3];
		prime1 = values[4];
		prime2 = values[5];
		exponent1 = values[6];
		exponent2 = values[7];
		coefficient = values[8];
		// Kept as the encoding; getDERObject returns it unchanged.
		this.seq = seq;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getPublicExponent() {
		return publicExponent;
	}

	public BigInteger getPrivateExponent() {
		return privateExponent;
	}

	public BigInteger getPrime1() {
		return prime1;
	}

	public BigInteger getPrime2() {
		return prime2;
	}

	public BigInteger getExponent1() {
		return exponent1;
	}

	public BigInteger getExponent2() {
		return exponent2;
	}

	public BigInteger getCoefficient() {
		return coefficient;
	}

	public DERObject getDERObject() {
		return seq;
	}
}
