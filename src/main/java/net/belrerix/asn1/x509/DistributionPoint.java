/*
 * Models a CRL distribution point: a sequence of up to three optional context-tagged fields, in
 * order the name [0] tagged explicitly, the reason flags [1] and the CRL issuer [2], the last two
 * tagged implicitly. At least a name or an issuer is always present. The sequence constructor
 * validates a received encoding and keeps it, so getDERObject returns that same object. The field
 * constructor leaves the sequence null, and getDERObject builds it with the same tag scheme on its
 * first call. Equality compares DER encodings.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DERBitString;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;

public class DistributionPoint implements DEREncodable {

	/**
	 * Each field stays null when absent. After either constructor returns, dpname or crlIssuer is
	 * set.
	 */
	DistributionPointName dpname = null;
	ReasonFlags reasons = null;
	GeneralNames crlIssuer = null;

	/**
	 * Cached encoding that getDERObject returns as-is once it is set, so changing a field
	 * afterwards does not alter the encoding.
	 */
	ASN1Sequence seq = null;

	/**
	 * Reasons alone are rejected. This matches the sequence parser, which never accepts reasons by
	 * themselves.
	 */
	public DistributionPoint(DistributionPointName distributionPoint, ReasonFlags reasons, GeneralNames cRLIssuer) {

		if (distributionPoint == null && cRLIssuer == null) {
			throw new IllegalArgumentException("bad DistributionPoint");
		}
		this.dpname = distributionPoint;
		this.reasons = reasons;
		this.crlIssuer = cRLIssuer;

	}

	/**
	 * Accepts 1 to 3 elements whose tags rise strictly through 0, 1 and 2. For example, [0,2] sets
	 * the name and issuer and [1,2] sets the reasons and issuer. A lone [1], the order [2,1] or a
	 * repeated tag throws IllegalArgumentException.
	 */
	public DistributionPoint(ASN1Sequence seq) {

		if ((seq.size() == 1) || (seq.size() == 2) || (seq.size() == 3)) {
			if (seq.size() == 1) {
				if (!(seq.getObjectAt(0) instanceof ASN1TaggedObject)) {
					throw new IllegalArgumentException("bad Sequence");

				}
				ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt(0);
				int tagNo = tagObj.getTagNo();
				int tagClass = tagObj.getTagClass();
				// A lone element must be the name [0] or the issuer [2], never the reasons.
				if (tagClass == DERTags.TAGGED && (tagNo == 0 || tagNo == 2)) {
					if (tagNo == 0) {
						if (tagObj.isExplicit()) {
							this.dpname = DistributionPointName.getInstance(tagObj, true);
						} else {
							throw new IllegalArgumentException("bad Sequence");

						}

					} else {
						// The issuer is read with implicit tagging, so its GeneralNames content
						// sits directly under tag [2].
						this.crlIssuer = GeneralNames.getInstance(tagObj, false);
					}
					this.seq = seq;
				} else {
					throw new IllegalArgumentException("bad Sequence");
				}
			} else {
				int tagNo = 0;

				ASN1TaggedObject tagObj = null;

				int tagClass = 0;

				if (seq.size() == 2) {
					if (!(seq.getObjectAt(0) instanceof ASN1TaggedObject)) {
						throw new IllegalArgumentException("bad Sequence");

					}
					tagObj = (ASN1TaggedObject) seq.getObjectAt(0);
					tagNo = tagObj.getTagNo();
					tagClass = tagObj.getTagClass();

					// With two elements the first must be the name [0] or the reasons [1], because
					// nothing may follow an issuer.
					if (tagClass == DERTags.TAGGED && (tagNo == 0 || tagNo == 1)) {
						if (tagNo == 0) {
							this.dpname = DistributionPointName.getInstance(tagObj, true);
							if (!(seq.getObjectAt(1) instanceof ASN1TaggedObject)) {
								throw new IllegalArgumentException("bad Sequence");

							}
							tagObj = (ASN1TaggedObject) seq.getObjectAt(1);
							tagNo = tagObj.getTagNo();
							tagClass = tagObj.getTagClass();
							if (tagClass != DERTags.TAGGED || (tagNo != 2 && tagNo != 1)) {
								throw new IllegalArgumentException("bad Sequence");

							}
							// The second element chooses between reasons and issuer. The bit
							// string must be a DERBitString, since ReasonFlags is built only from
							// that type.
							if (tagNo == 1) {
								ASN1BitString reasonBits = ASN1BitString.getInstance(tagObj, false);
								if (!(reasonBits instanceof DERBitString)) {
									throw new IllegalArgumentException("bad DERBitString");
								} else {
									this.reasons = new ReasonFlags((DERBitString) reasonBits);
								}

							} else {
								this.crlIssuer = GeneralNames.getInstance(tagObj, false);

							}
						} else {
							ASN1BitString reasonBits = ASN1BitString.getInstance(tagObj, false);

							if (!(reasonBits instanceof DERBitString)) {
								throw new IllegalArgumentException("bad DERBitString");
							} else {
								this.reasons = new ReasonFlags((DERBitString) reasonBits);
								if (!(seq.getObjectAt(1) instanceof ASN1TaggedObject)) {
									throw new IllegalArgumentException("bad Sequence");

								}
								tagObj = (ASN1TaggedObject) seq.getObjectAt(1);
								tagNo = tagObj.getTagNo();
								tagClass = tagObj.getTagClass();
								// After reasons only the issuer may follow, so [1,1] and [1,0] are
								// rejected.
								if (tagClass != DERTags.TAGGED || tagNo != 2)
									throw new IllegalArgumentException("bad Sequence");

								this.crlIssuer = GeneralNames.getInstance(tagObj, false);

							}

						}
						this.seq = seq;
					} else {
						throw new IllegalArgumentException("bad Sequence");
					}
				} else if (seq.size() == 3) {

					if (!(seq.getObjectAt(0) instanceof ASN1TaggedObject)) {
						throw new IllegalArgumentException("bad Sequence");

					}
					tagObj = (ASN1TaggedObject) seq.getObjectAt(0);
					tagNo = tagObj.getTagNo();
					tagClass = tagObj.getTagClass();
					// Three elements admit only the full order [0], [1], [2].
					if (tagClass == DERTags.TAGGED && tagNo == 0) {

						this.dpname = DistributionPointName.getInstance(tagObj, true);

						if (!(seq.getObjectAt(1) instanceof ASN1TaggedObject)) {
							throw new IllegalArgumentException("bad Sequence");

						}
						tagObj = (ASN1TaggedObject) seq.getObjectAt(1);
						tagNo = tagObj.getTagNo();
						tagClass = tagObj.getTagClass();
						if (tagClass == DERTags.TAGGED && tagNo == 1) {
							ASN1BitString reasonBits = ASN1BitString.getInstance(tagObj, false);

							if (!(reasonBits instanceof DERBitString)) {
								throw new IllegalArgumentException("bad DERBitString");
							} else {
								this.reasons = new ReasonFlags((DERBitString) reasonBits);

							}
							if (!(seq.getObjectAt(2) instanceof ASN1TaggedObject)) {
								throw new IllegalArgumentException("bad Sequence");

							}
							tagObj = (ASN1TaggedObject) seq.getObjectAt(2);
							tagNo = tagObj.getTagNo();
							tagClass = tagObj.getTagClass();

							if (tagClass != DERTags.TAGGED || tagNo != 2)
								throw new IllegalArgumentException("bad Sequence");

							this.crlIssuer = GeneralNames.getInstance(tagObj, false);

							this.seq = seq;

						} else {
							throw new IllegalArgumentException("bad Sequence");
						}

					} else {
						throw new IllegalArgumentException("bad Sequence");
					}

				}

			}

		} else {
			throw new IllegalArgumentException("bad Sequence");
		}

	}

	/**
	 * When either side was parsed, its original sequence is what gets encoded for the comparison.
	 */
	public boolean equals(Object o) {
		if (o == null || !(o instanceof DistributionPoint))
			return false;
		DistributionPoint other = (DistributionPoint) o;
		ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
		ByteArrayOutputStream b2Out = new ByteArrayOutputStream();
		DEROutputStream d1Out = new DEROutputStream(b1Out);
		DEROutputStream d2Out = new DEROutputStream(b2Out);
		try {
			d1Out.writeObject(this);
			d2Out.writeObject(other);
			byte[] b1 = b1Out.toByteArray();
			byte[] b2 = b2Out.toByteArray();
			return Arrays.equals(b1, b2);
		} catch (Exception e) {
			return false;
		}
	}

	public GeneralNames getCRLIssuer() {
		return this.crlIssuer;
	}

	/**
	 * On the first call, builds the sequence from the present fields in tag order: the name tagged
	 * explicitly, the reasons and issuer tagged implicitly. This is the layout the sequence
	 * constructor accepts.
	 */
	public DERObject getDERObject() {
		if (this.seq == null) {

			ASN1EncodableVector v = new ASN1EncodableVector();
			if (this.dpname != null) {
				v.add(new DERTaggedObject(true, 0, this.dpname));
			}
			if (this.reasons != null) {
				v.add(new DERTaggedObject(false, 1, this.reasons));
			}
			if (this.crlIssuer != null) {
				v.add(new DERTaggedObject(false, 2, this.crlIssuer));
			}
			seq = new DERSequence(v);
		}

		return this.seq;
	}

	public DistributionPointName getDistributionPointName() {
		return this.dpname;
	}

	/**
	 * The explicit flag goes straight to ASN1Sequence.getInstance to unwrap the sequence before
	 * the constructor validates it.
	 */
	public static DistributionPoint getInstance(ASN1TaggedObject obj, boolean explicit) {

		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

		return new DistributionPoint(seq);
	}

	public ReasonFlags getReasonFlags() {
		return this.reasons;
	}

}
