package net.belrerix.asn1.tsa;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DERBoolean;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.X509Extensions;

public class TimeStampReq implements DEREncodable {
	private ASN1Sequence seq  = null;
	private DERInteger version;
	private MessageImprint messageImprint;
	private DERObjectIdentifier reqPolicy;
	private DERInteger nonce;
	private boolean certReq = false;
	private X509Extensions extensions;

	/**
	 * Version and message imprint come first; reqPolicy, nonce, certReq and extensions [0] may
	 * follow in that order, each optional.
	 */
	public TimeStampReq(ASN1Sequence seq) {
		if (seq.size() < 2 || seq.size() > 6) {
			throw new IllegalArgumentException("bad Sequence");
		}

		if (seq.getObjectAt(0) instanceof DERInteger) {
			version = (DERInteger)seq.getObjectAt(0);
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		if (seq.getObjectAt(1) instanceof MessageImprint) {
			messageImprint = (MessageImprint)seq.getObjectAt(1);
		} else if (seq.getObjectAt(1) instanceof ASN1Sequence) {
			messageImprint = new MessageImprint((ASN1Sequence)seq.getObjectAt(1));
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		int pos = 2;
		if (pos < seq.size() && seq.getObjectAt(pos) instanceof DERObjectIdentifier) {
			reqPolicy = (DERObjectIdentifier)seq.getObjectAt(pos);
			pos++;
		}
		if (pos < seq.size() && seq.getObjectAt(pos) instanceof DERInteger) {
			nonce = (DERInteger)seq.getObjectAt(pos);
			pos++;
		}
		if (pos < seq.size() && seq.getObjectAt(pos) instanceof DERBoolean) {
			certReq = ((DERBoolean)seq.getObjectAt(pos)).isTrue();
			pos++;
		}
		if (pos < seq.size() && seq.getObjectAt(pos) instanceof ASN1TaggedObject) {
			ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(pos);
			// TAGGED = context-specific tag class; extensions are an implicit [0].
			if (tagobj.getTagClass() != DERTags.TAGGED || tagobj.getTagNo() != 0) {
				throw new IllegalArgumentException("bad Sequence");
			}
			extensions = new X509Extensions(ASN1Sequence.getInstance(tagobj, false));
			pos++;
		}
		// Anything not matched above, or out of order, is left over and rejected.
		if (pos != seq.size()) {
			throw new IllegalArgumentException("bad Sequence");
		}

		this.seq = seq;
	}

	/**
	 * reqPolicy, nonce and extensions may be null and are then left out of the encoding; certReq
	 * is written only when true, as DER omits the default FALSE.
	 */
	public TimeStampReq(DERInteger version, MessageImprint messageImprint,
			DERObjectIdentifier reqPolicy, DERInteger nonce, boolean certReq,
			X509Extensions extensions) {
		this.version = version;
		this.messageImprint = messageImprint;
		this.reqPolicy = reqPolicy;
		this.nonce = nonce;
		this.certReq = certReq;
		this.extensions = extensions;
	}

	/**
	 * Produce an object suitable for an ASN1OutputStream.
	 * <pre>
	 * TimeStampReq ::= SEQUENCE  {
	 *  version          INTEGER  { v1(1) },
	 *  messageImprint   MessageImprint,
	 *  reqPolicy        TSAPolicyId              OPTIONAL,
	 *  nonce            INTEGER                  OPTIONAL,
	 *  certReq          BOOLEAN                  DEFAULT FALSE,
	 *  extensions       [0] IMPLICIT Extensions  OPTIONAL  }
	 * </pre>
	 */
	public DERObject getDERObject() {
		if (seq == null) {
			ASN1EncodableVector v  = new ASN1EncodableVector();
			v.add(version);
			v.add(messageImprint);
			if (reqPolicy != null) {
				v.add(reqPolicy);
			}
			if (nonce != null) {
				v.add(nonce);
			}
			if (certReq) {
				v.add(new DERBoolean(true));
			}
			if (extensions != null) {
				v.add(new DERTaggedObject(false, 0, extensions));
			}
			seq = new DERSequence(v);
		}
		return seq;
	}
}
