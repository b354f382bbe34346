/*
 * Holds the choice of a distribution point name. It is either a full name (GeneralNames under
 * implicit tag [0]) or a name relative to the CRL issuer (a RelativeDistinguishedName under
 * implicit tag [1]), and type records which field is set. getInstance unwraps the outer explicit
 * tag around this choice and keeps the inner tagged object as the cached encoding. The public
 * constructor leaves that cache for getDERObject to fill on its first call. Equality compares DER
 * encodings.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;

public class DistributionPointName implements DEREncodable {

	public static final int FULL_NAME = 0;
	public static final int NAME_RELATIVE_TO_CRL_ISSUER = 1;

	int type;
	GeneralNames fullName;
	RelativeDistinguishedName nameRelativeToCRLIssuer;

	ASN1TaggedObject obj = null;

	/**
	 * Type and name must agree, e.g. FULL_NAME with a GeneralNames. A mismatch, an unknown type or
	 * a null name throws IllegalArgumentException.
	 */
	public DistributionPointName(int type, DEREncodable name) {

		if (type != FULL_NAME && type != NAME_RELATIVE_TO_CRL_ISSUER) {
			throw new IllegalArgumentException("bad type");
		} else {
			if (type == FULL_NAME) {
				if (name instanceof GeneralNames) {
					this.fullName = (GeneralNames) name;
				} else {
					throw new IllegalArgumentException("bad name");
				}
			} else {
				if (name instanceof RelativeDistinguishedName) {
					this.nameRelativeToCRLIssuer = (RelativeDistinguishedName) name;
				} else {
					throw new IllegalArgumentException("bad name");
				}
			}
			this.type = type;
		}
	}

	/**
	 * Used by getInstance, which fills type, the matching name and obj directly.
	 */
	private DistributionPointName() {

	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof DistributionPointName))
			return false;
		DistributionPointName other = (DistributionPointName) o;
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

	/**
	 * The tag number equals the type constant, so FULL_NAME encodes as implicit [0] and the
	 * relative name as implicit [1].
	 */
	public DERObject getDERObject() {
		if (this.obj == null) {
			if (this.type == FULL_NAME) {
				this.obj = new DERTaggedObject(false, FULL_NAME, this.fullName);
			} else {
				this.obj = new DERTaggedObject(false, NAME_RELATIVE_TO_CRL_ISSUER, this.nameRelativeToCRLIssuer);
			}
		}
		return this.obj;
	}

	/**
	 * Expects two tag layers. The outer one is explicit, such as the [0] of a distribution point,
	 * and wraps an inner [0] or [1] whose content is parsed implicitly. For example, an inner [1]
	 * yields type NAME_RELATIVE_TO_CRL_ISSUER with fullName left null.
	 */
	public static DistributionPointName getInstance(ASN1TaggedObject tagObj, boolean explicit) {
		if (!explicit)
			throw new IllegalArgumentException("object implicit - explicit expected.");

		if (!tagObj.isExplicit())
			throw new IllegalArgumentException("object implicit - explicit expected.");
		if (!(tagObj.getObject() instanceof ASN1TaggedObject))
			throw new IllegalArgumentException("bad tagObj");
		ASN1TaggedObject obj = (ASN1TaggedObject) tagObj.getObject();
		int tagNo = obj.getTagNo();
		int tagClass = obj.getTagClass();
		if (tagClass != DERTags.TAGGED || (tagNo != FULL_NAME && tagNo != NAME_RELATIVE_TO_CRL_ISSUER))
			throw new IllegalArgumentException("unknown tag: " + tagNo);

		DistributionPointName dpname = new DistributionPointName();

		if (tagNo == FULL_NAME) {
			dpname.type = FULL_NAME;
			dpname.fullName = GeneralNames.getInstance(obj, false);
			dpname.obj = obj;
		} else {
			dpname.type = NAME_RELATIVE_TO_CRL_ISSUER;
			dpname.nameRelativeToCRLIssuer = RelativeDistinguishedName.getInstance(obj, false);
			dpname.obj = obj;
		}
		return dpname;
	}

	public int getType() {
		return this.type;
	}

	public GeneralNames getfullName() {
		return this.fullName;
	}

	public RelativeDistinguishedName getnameRelativeToCRLIssuer() {
		return this.nameRelativeToCRLIssuer;
	}
}
