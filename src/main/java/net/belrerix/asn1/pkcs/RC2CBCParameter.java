package net.belrerix.asn1.pkcs;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DERSequence;

/**
 * RC2-CBCParameter ::= SEQUENCE { rc2ParameterVersion INTEGER OPTIONAL, iv OCTET STRING (SIZE(8)) }
 * (RFC 2268, RFC 3370). The version encodes the effective key bits: 160 stands for 40 bits, 120
 * for 64 bits, 58 for 128 bits, and values of 256 and above stand for themselves.
 */
public class RC2CBCParameter implements DEREncodable {
	/** null when the version is absent */
	private DERInteger version;
	private ASN1OctetString iv;
	private ASN1Sequence seq;

	/**
	 * @param parameterVersion the encoded rc2ParameterVersion, e.g. 58 for 128 effective key bits
	 * @param iv the 8-byte initialisation vector
	 */
	public RC2CBCParameter(int parameterVersion, byte[] iv) {
		if (iv == null)
			throw new IllegalArgumentException("null Object");
		this.version = new DERInteger(parameterVersion);
		this.iv = new DEROctetString(iv);
	}

	/**
	 * One or two elements: the optional version INTEGER, then the iv OCTET STRING.
	 */
	public RC2CBCParameter(ASN1Sequence seq) {
		if (seq.size() != 1 && seq.size() != 2)
			throw new IllegalArgumentException("bad Sequence");
		int pos = 0;
		if (seq.size() == 2) {
			if (seq.getObjectAt(pos) instanceof DERInteger)
				version = (DERInteger) seq.getObjectAt(pos);
			else
				throw new IllegalArgumentException("bad Sequence");
			pos++;
		}
		if (seq.getObjectAt(pos) instanceof ASN1OctetString)
			iv = (ASN1OctetString) seq.getObjectAt(pos);
		else
			throw new IllegalArgumentException("bad Sequence");
		// Kept so that getDERObject returns the received encoding.
		this.seq = seq;
	}

	public byte[] getIV() {
		return iv.getOctets();
	}

	/**
	 * Decodes the parameter version into the effective key bits. An absent version means 32 bits
	 * (RFC 2268). Versions below 256 other than 160, 120 and 58 are not decoded and give 0.
	 *
	 * @return the effective key bits
	 */
	public int getKeyBits() {
		if (version == null)
			return 32;
		int v = version.getValue().intValue();
		if (v >= 256)
			return v;
		switch (v) {
		case 160:
			return 40;
		case 120:
			return 64;
		case 58:
			return 128;
		default:
			return 0;
		}
	}

	public DERObject getDERObject() {
		if (seq == null) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(version);
			v.add(iv);
			seq = new DERSequence(v);
		}
		return seq;
	}
}
