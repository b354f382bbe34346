/*
 * Wraps one ASN.1 string of IA5, Visible, UTF8 or BMP form and encodes it as that string alone,
 * with no added tag. getInstance unwraps an explicitly tagged string and then relies on the
 * constructor's type check. Equality compares DER encodings.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.BadEncodeException;
import net.belrerix.asn1.DERBMPString;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERIA5String;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERString;
import net.belrerix.asn1.DERUTF8String;
import net.belrerix.asn1.DERVisibleString;

public class DisplayText implements DEREncodable {

	private DERString str = null;

	/**
	 * Any other DERString subtype, and null, is rejected with IllegalArgumentException.
	 */
	public DisplayText(DERString str) {
		this.str = str;
		if (!(str instanceof DERIA5String) && !(str instanceof DERVisibleString) && !(str instanceof DERUTF8String)
				&& !(str instanceof DERBMPString)) {
			throw new IllegalArgumentException("bad String");
		}

	}

	/**
	 * Two instances are equal when their DER byte encodings match. Any exception while encoding
	 * yields false instead of propagating.
	 */
	public boolean equals(Object o) {
		if (o == null || !(o instanceof DisplayText))
			return false;
		DisplayText other = (DisplayText) o;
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

	public DERObject getDERObject() {
		return (DERObject) str;
	}

	/**
	 * Both the caller's flag and the tag itself must be explicit. The wrapped object is taken
	 * as-is from getObject, so it must already carry its own string type.
	 */
	public static DisplayText getInstance(ASN1TaggedObject tagObj, boolean explicit) {
		if (!explicit)
			throw new IllegalArgumentException("object implicit - explicit expected.");

		if (!tagObj.isExplicit())
			throw new IllegalArgumentException("object implicit - explicit expected.");
		if (!(tagObj.getObject() instanceof DERString))
			throw new IllegalArgumentException("bad tagObj");

		return new DisplayText((DERString) tagObj.getObject());
	}

	public String getString() throws BadEncodeException {
		return str.getString();
	}

	public DERString getStringObj() {
		return str;
	}
}
