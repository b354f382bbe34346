package net.belrerix.secuInter.extension;

import java.io.ByteArrayInputStream;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.secuInter.DecodeException;
import net.belrerix.secuInter.ExtensionObject;

/**
 * OctetString Extension
 */
public class OctetStringExtension extends ExtensionObject {
	/**
	 * Holds the decoded or copied octet string; both encode and getValue read it.
	 */
	private DEROctetString octs;

	/**
	 * Decode Extension Value
	 * 
	 * @param extvalue
	 *            Extension Value
	 * @throws DecodeException
	 */
	public OctetStringExtension(byte[] extvalue) throws DecodeException {
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(extvalue);
			ASN1InputStream dIn = new ASN1InputStream(bIn);
			// The value must decode as an octet string. Any other ASN.1 type fails the cast and
			// becomes the DecodeException below.
			octs = (DEROctetString) dIn.readObject();
		} catch (Exception e) {
			throw new DecodeException("bad octetstring");
		}
	}

    /**
	 * Return the Extension Value of the ExtensionObject
	 * 
	 * @return the encoded octetstring
	 */
	public byte[] encode() {
		return DEROutputStream.DEREncode(octs);
	}

	/**
	 * Get the extension's Value(encoded guy, wrapped in octetstring
	 * 
	 * @return Extension Value
	 */
	public byte[] getValue() {
		return octs.getOctets();
	}

	/**
	 * Create a Extension from byte data
	 * @param data octetstring data
	 * @param off data offset
	 * @param length data length
	 */
	public OctetStringExtension(byte[] data, int off, int length) {
		// off must be below data.length even when length is 0, so an empty array is always
		// rejected. For 10 bytes, off may be 0..9 and off+length at most 10.
		if (data == null || off < 0 || off >= data.length || length < 0
				|| length + off > data.length) {
			throw new IllegalArgumentException("bad data range");
		}
		// Only the selected range is copied into the octet string.
		byte[] octsvalue = new byte[length];
		System.arraycopy(data, off, octsvalue, 0, length);
		octs = new DEROctetString(octsvalue);
	}
}
