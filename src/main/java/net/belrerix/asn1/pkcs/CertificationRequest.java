/*
 * Parses a PKCS#10 certification request from a decoded sequence into its signed request info,
 * signature algorithm and signature bits. The first two elements are accepted either already typed
 * or as raw sequences, which are handed to the typed class's constructor; any exception it throws
 * propagates. There is no constructor from fields, so the getters and getDERObject only ever
 * expose what was parsed.
 */
package net.belrerix.asn1.pkcs;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

/**
 * CertificationRequest ::= SEQUENCE { certificationRequestInfo CertificationRequestInfo,
 * signatureAlgorithm AlgorithmIdentifier, signature BIT STRING } (PKCS#10)
 * PKCS#10证书请求
 */
public class CertificationRequest implements DEREncodable {
	private CertificationRequestInfo reqInfo;
	private AlgorithmIdentifier sigAlgId;
	private ASN1BitString sigBits;
	private ASN1Sequence seq;

	/**
	 * Exactly three elements, each typed or raw.
	 */
	public CertificationRequest(ASN1Sequence seq) {
		// Any other count, for example trailing extra elements, is rejected before any element is
		// read.
		if (seq.size() != 3)
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(0) instanceof CertificationRequestInfo)
			reqInfo = (CertificationRequestInfo) seq.getObjectAt(0);
		else if (seq.getObjectAt(0) instanceof ASN1Sequence)
			reqInfo = new CertificationRequestInfo((ASN1Sequence) seq.getObjectAt(0));
		else
			throw new IllegalArgumentException("bad Sequence");
		if (seq.getObjectAt(1) instanceof AlgorithmIdentifier)
			sigAlgId = (AlgorithmIdentifier) seq.getObjectAt(1);
		else if (seq.getObjectAt(1) instanceof ASN1Sequence)
			sigAlgId = new AlgorithmIdentifier((ASN1Sequence) seq.getObjectAt(1));
		else
			throw new IllegalArgumentException("bad Sequence");
		// The bits are stored as given. Nothing here checks them against reqInfo or sigAlgId.
		if (seq.getObjectAt(2) instanceof ASN1BitString)
			sigBits = (ASN1BitString) seq.getObjectAt(2);
		else
			throw new IllegalArgumentException("bad Sequence");
		// Kept as the encoding; getDERObject returns it unchanged.
		this.seq = seq;
	}

	public CertificationRequestInfo getCertificationRequestInfo() {
		return reqInfo;
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return sigAlgId;
	}

	public ASN1BitString getSignature() {
		return sigBits;
	}

	/**
	 * Never null, because the only constructor always sets seq.
	 */
	public DERObject getDERObject() {
		return seq;
	}
}
