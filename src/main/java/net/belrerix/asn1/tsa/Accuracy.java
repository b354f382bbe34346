/*
 * Represents a time-stamp accuracy made of optional seconds, millis and micros, parsed from or
 * encoded as an ASN.1 sequence. Seconds is a plain INTEGER, while millis and micros are implicitly
 * tagged [0] and [1]. The parser therefore walks the elements with a position counter and tells
 * them apart by type and tag number. Either constructor feeds getDERObject, which returns the
 * parsed sequence or builds one from the non-null fields.
 */
package net.belrerix.asn1.tsa;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;

public class Accuracy implements DEREncodable {
	private ASN1Sequence seq  = null;
	private DERInteger seconds;
	private DERInteger millis;
	private DERInteger micros;

	/**
	 * Elements must appear in schema order. For example, [INTEGER 5, [1] 200] sets seconds to 5
	 * and micros to 200. [[1] 200, [0] 3] is rejected because micros must come last.
	 */
	public Accuracy(ASN1Sequence seq) {
		if (seq.size() > 3) {
			throw new IllegalArgumentException("bad Sequence");
		}

		this.seq = seq;
		int pos = 0;

		// An empty sequence is valid and leaves all three fields null.
		if (seq.size() == pos) {
			return;
		}

		// Seconds is optional, so a first element that is not an integer is left for the tagged
		// checks below.
		if (seq.getObjectAt(pos) instanceof DERInteger) {
			seconds = (DERInteger)seq.getObjectAt(pos);
			pos++;
		}

		if (seq.size() == pos) {
			return;
		}

		if (seq.getObjectAt(pos) instanceof ASN1TaggedObject) {
			ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(pos);
			// TAGGED = context-specific tag class
			if (tagobj.getTagClass() != DERTags.TAGGED){
				throw new IllegalArgumentException("bad Sequence");
			}
			if (tagobj.getTagNo() == 0) {
				millis = DERInteger.getInstance(tagobj, false);
				pos++;
				if (seq.size() == pos) {
					return;
				}
				if (seq.getObjectAt(pos) instanceof ASN1TaggedObject) {
					tagobj = (ASN1TaggedObject)seq.getObjectAt(pos);
					if (tagobj.getTagClass() != DERTags.TAGGED){
						throw new IllegalArgumentException("bad Sequence");
					}
					if (tagobj.getTagNo() == 1) {
						micros = DERInteger.getInstance(tagobj, false);
						// Micros must be the final element; any element after it throws.
						if (pos + 1 != seq.size()) {
							throw new IllegalArgumentException("bad Sequence");
						}
						return;
					}
					throw new IllegalArgumentException("bad Sequence");
				}
				throw new IllegalArgumentException("bad Sequence");
			} else if (tagobj.getTagNo() == 1) {
				micros = DERInteger.getInstance(tagobj, false);
				// Same rule when micros follows seconds directly or stands alone: nothing may come
				// after it.
				if (pos + 1 != seq.size()) {
					throw new IllegalArgumentException("bad Sequence");
				}
			} else {
				throw new IllegalArgumentException("bad Sequence");
			}
		} else {
			throw new IllegalArgumentException("bad Sequence");
		}		
	}

	/**
	 * Any argument may be null. getDERObject leaves out null fields, so passing all nulls encodes
	 * an empty sequence.
	 */
	public Accuracy(DERInteger seconds, DERInteger millis, DERInteger micros) {
		this.seconds = seconds;
		this.millis = millis;
		this.micros = micros;
	}


	/**
	 * Produce an object suitable for an ASN1OutputStream.
	 * <pre>
	 *  Accuracy ::= SEQUENCE {
	 *                seconds        INTEGER           OPTIONAL,
	 *                millis     [0] INTEGER  (1..999) OPTIONAL,
	 *                micros     [1] INTEGER  (1..999) OPTIONAL }
	 * </pre>
	 */
	public DERObject getDERObject() {
		if (seq == null) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			if (seconds != null) {
				v.add(seconds);
			}
			if (millis != null) {
				v.add(new DERTaggedObject(false, 0, millis));
			}
			if (micros != null) {
				v.add(new DERTaggedObject(false, 1, micros));
			}
			seq = new DERSequence(v);
		}
		return seq;
	}

	public static Accuracy getInstance(ASN1TaggedObject obj, boolean explicit) {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);
		return new Accuracy(seq);
	}

	public DERInteger getMicros() {
		return micros;
	}


	public DERInteger getMillis() {
		return millis;
	}


	public DERInteger getSeconds() {
		return seconds;
	}
}
