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
import net.belrerix.asn1.x509.DigestInfo;

/**
 * MacData ::= SEQUENCE { mac DigestInfo, macSalt OCTET STRING, iterations INTEGER DEFAULT 1 }
 * PKCS#12的完整性校验数据
 */
public class MacData implements DEREncodable {
	private DigestInfo mac;
	private ASN1OctetString macSalt;
	/** null when the iteration count is left at its default */
	private DERInteger iterations;
	private ASN1Sequence seq;

	public MacData(DigestInfo mac, byte[] macSalt, int iterations) {
		if (mac == null || macSalt == null)
			throw new IllegalArgumentException("null Object");
		this.mac = mac;
		this.macSalt = new DEROctetString(macSalt);
		// DER leaves out a value equal to the DEFAULT.
		if (iterations != 1)
			this.iterations = new DERInteger(iterations);
	}

	/**
	 * Two or three elements: the DigestInfo (typed or a raw SEQUENCE), the salt and an optional
	 * iteration count.
	 */
	public MacData(ASN1Sequence seq) {
		if (seq.size() != 2 && seq.size() != 3)
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(0) instanceof DigestInfo)
			mac = (DigestInfo) seq.getObjectAt(0);
		else if (seq.getObjectAt(0) instanceof ASN1Sequence)
			mac = new DigestInfo((ASN1Sequence) seq.getObjectAt(0));
		else
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(1) instanceof ASN1OctetString)
			macSalt = (ASN1OctetString) seq.getObjectAt(1);
		else
			throw new IllegalArgumentException("bad Sequence");
		if (seq.size() == 3) {
			if (seq.getObjectAt(2) instanceof DERInteger)
				iterations = (DERInteger) seq.getObjectAt(2);
			else
				throw new IllegalArgumentException("bad Sequence");
		}
		// Kept so that getDERObject returns the received encoding.
		this.seq = seq;
	}

	public DigestInfo getMac() {
		return mac;
	}

	public byte[] getSalt() {
		return macSalt.getOctets();
	}

	/**
	 * @return the iteration count, or null when it is absent (the default, 1)
	 */
	public BigInteger getIterationCount() {
		if (iterations == null)
			return null;
		return iterations.getValue();
	}

	public DERObject getDERObject() {
		if (seq == null) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(mac);
			v.add(macSalt);
			if (iterations != null)
				v.add(iterations);
			seq = new DERSequence(v);
		}
		return seq;
	}
}
