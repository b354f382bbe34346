package net.belrerix.asn1.tsa;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DERBoolean;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERGeneralizedTime;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.X509Extensions;

/**
 * <pre>
 * TSTInfo ::= SEQUENCE  {
 *  version          INTEGER  { v1(1) },
 *  policy           TSAPolicyId,
 *  messageImprint   MessageImprint,
 *  serialNumber     INTEGER,
 *  genTime          GeneralizedTime,
 *  accuracy         Accuracy                 OPTIONAL,
 *  ordering         BOOLEAN             DEFAULT FALSE,
 *  nonce            INTEGER                  OPTIONAL,
 *  tsa              [0] GeneralName          OPTIONAL,
 *  extensions       [1] IMPLICIT Extensions  OPTIONAL  }
 * </pre>
 */
public class TSTInfo implements DEREncodable {
	private ASN1Sequence seq  = null;
	private DERInteger version;
	private DERObjectIdentifier tsaPolicyId;
	private MessageImprint messageImprint;
	private DERInteger serialNumber;
	private DERGeneralizedTime genTime;
	private Accuracy accuracy;
	private boolean ordering = false;
	private DERInteger nonce;
	private GeneralName tsa;
	private X509Extensions extensions;

	/**
	 * The five mandatory fields come first in fixed order; the optional ones are recognised by
	 * type or tag and must keep their order.
	 */
	public TSTInfo(ASN1Sequence seq) {
		if (seq.size() < 5 || seq.size() > 10) {
			throw new IllegalArgumentException("bad Sequence");
		}

		if (seq.getObjectAt(0) instanceof DERInteger) {
			version = (DERInteger)seq.getObjectAt(0);
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		if (seq.getObjectAt(1) instanceof DERObjectIdentifier) {
			tsaPolicyId = (DERObjectIdentifier)seq.getObjectAt(1);
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		if (seq.getObjectAt(2) instanceof MessageImprint) {
			messageImprint = (MessageImprint)seq.getObjectAt(2);
		} else if (seq.getObjectAt(2) instanceof ASN1Sequence) {
			messageImprint = new MessageImprint((ASN1Sequence)seq.getObjectAt(2));
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		if (seq.getObjectAt(3) instanceof DERInteger) {
			serialNumber = (DERInteger)seq.getObjectAt(3);
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		if (seq.getObjectAt(4) instanceof DERGeneralizedTime) {
			genTime = (DERGeneralizedTime)seq.getObjectAt(4);
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

		int pos = 5;
		if (pos < seq.size()) {
			if (seq.getObjectAt(pos) instanceof Accuracy) {
				accuracy = (Accuracy)seq.getObjectAt(pos);
				pos++;
			} else if (seq.getObjectAt(pos) instanceof ASN1Sequence) {
				accuracy = new Accuracy((ASN1Sequence)seq.getObjectAt(pos));
				pos++;
			}
		}
		if (pos < seq.size() && seq.getObjectAt(pos) instanceof DERBoolean) {
			ordering = ((DERBoolean)seq.getObjectAt(pos)).isTrue();
			pos++;
		}
		if (pos < seq.size() && seq.getObjectAt(pos) instanceof DERInteger) {
			nonce = (DERInteger)seq.getObjectAt(pos);
			pos++;
		}
		if (pos < seq.size() && seq.getObjectAt(pos) instanceof ASN1TaggedObject) {
			ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(pos);
			// TAGGED = context-specific tag class
			if (tagobj.getTagClass() != DERTags.TAGGED) {
				throw new IllegalArgumentException("bad Sequence");
			}
			// tsa is a GeneralName, a choice, so its [0] is explicit.
			if (tagobj.getTagNo() == 0) {
				tsa = GeneralName.getInstance(tagobj, true);
				pos++;
			}
		}
		if (pos < seq.size() && seq.getObjectAt(pos) instanceof ASN1TaggedObject) {
			ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(pos);
			if (tagobj.getTagClass() != DERTags.TAGGED || tagobj.getTagNo() != 1) {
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

	public DERObject getDERObject() {
		return seq;
	}

	/**
	 * Null when the token carries no accuracy.
	 */
	public Accuracy getAccuracy() {
		return accuracy;
	}

	public DERGeneralizedTime getGenTime() {
		return genTime;
	}

	public MessageImprint getMessageImprint() {
		return messageImprint;
	}

	/**
	 * Null when the token carries no nonce.
	 */
	public DERInteger getNonce() {
		return nonce;
	}

	public DERInteger getSerialNumber() {
		return serialNumber;
	}

	public DERObjectIdentifier getTSAPolicyId() {
		return tsaPolicyId;
	}

	public DERInteger getVersion() {
		return version;
	}

	public boolean isOrdering() {
		return ordering;
	}
}
