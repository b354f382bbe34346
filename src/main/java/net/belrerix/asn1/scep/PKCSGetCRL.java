/*
 * Models a request that names a CRL issuer by issuer and serial number, optionally with one CRL
 * distribution point, read from or written as an ASN.1 sequence. The parsing constructor accepts
 * two shapes of a two-element sequence and keeps the input sequence, so getDERObject returns it
 * unchanged. getInstance unwraps a tagged object before parsing.
 */
package net.belrerix.asn1.scep;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.cms.IssuerAndSerialNumber;
import net.belrerix.asn1.x509.CRLDistPoint;

public class PKCSGetCRL implements DEREncodable {
	private ASN1Sequence seq  = null;
	private IssuerAndSerialNumber crlIssuer;
	private CRLDistPoint distributionPoint;
	  
	/**
	 * The whole two-element sequence is first tried as one issuer-and-serial-number structure. If
	 * that works, the distribution point stays null and the input is kept as the encoding.
	 */
	public PKCSGetCRL(ASN1Sequence seq)  {
		if (seq.size() != 2) {
			throw new IllegalArgumentException("bad Sequence");
		}
		try {
			crlIssuer = new IssuerAndSerialNumber(seq);
			this.seq = seq;
			return;
		} catch (Exception e) {
			crlIssuer = null;
		}

		// Each element may already be a typed object or a raw sequence that is converted here; any
		// other element is rejected.
		if (seq.getObjectAt(0) instanceof IssuerAndSerialNumber) {
			crlIssuer = (IssuerAndSerialNumber)seq.getObjectAt(0);
		} else if (seq.getObjectAt(0) instanceof ASN1Sequence) {
			crlIssuer = new IssuerAndSerialNumber((ASN1Sequence)seq.getObjectAt(0));
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}
		if (seq.getObjectAt(1) instanceof CRLDistPoint) {
			distributionPoint = (CRLDistPoint)seq.getObjectAt(1);
		} else if (seq.getObjectAt(1) instanceof ASN1Sequence) {
			distributionPoint = new CRLDistPoint((ASN1Sequence)seq.getObjectAt(1));
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}	
		// Only a distribution point whose size() is 1 is accepted.
		if (distributionPoint.size() != 1) {
			throw new IllegalArgumentException("bad Sequence");
		}
		this.seq = seq;
	}


	public CRLDistPoint getCRLDistPoint() {
		return distributionPoint;
	}


	public DERObject getDERObject() {
		// With no cached sequence and no distribution point, the bare issuer encoding is returned
		// rather than a one-element sequence.
		if (seq == null) {
			if (distributionPoint == null) {
				return crlIssuer.getDERObject();
			}
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(crlIssuer);
			v.add(distributionPoint);
			seq = new DERSequence(v);
		}
		return seq;
	}

	public static PKCSGetCRL getInstance(ASN1TaggedObject obj, boolean explicit) {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);
		return new PKCSGetCRL(seq);
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return crlIssuer;
	}
}
