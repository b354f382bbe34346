package net.belrerix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DERBMPString extends DERObject implements DERString {
    ASN1OctetString octs;

    /**
     * basic constructor - each character as two big-endian octets.
     */
    public DERBMPString(
            String    string) {
        // Two big-endian octets per char, so "AB" becomes 00 41 00 42; a surrogate pair gives four
        // octets.
        byte[] bytes = new byte[string.length() * 2];

        for (int i = 0; i != string.length(); i++) {
            int ch = string.charAt(i);

            bytes[i * 2] = (byte) ((ch >> 8) & 0xff);
            bytes[i * 2 + 1] = (byte) (ch & 0xff);
        }

        this.octs = new DEROctetString(bytes);
    }

    /**
     * basic constructor - the length must be even.
     */
    public DERBMPString(
            byte[]    string) {
        // An odd count would leave getString one octet short of a whole character.
        if (string.length % 2 != 0) {
            throw new IllegalArgumentException("bad length");
        }
        this.octs = new DEROctetString(string);
    }

    /**
     * basic constructor - with validation.
     */
    public DERBMPString(
            ASN1OctetString    octs) {
        if (octs == null) {
            throw new IllegalArgumentException("null ASN1OctetString");
        }
        // Same even-length rule, checked on the octets the string will hold.
        if (octs.getOctets().length % 2 != 0) {
            throw new IllegalArgumentException("bad length");
        }
        this.octs = octs;
    }

    void encode(
            DEROutputStream  out)
                    throws IOException {
        if (out instanceof ASN1OutputStream) {
            // A plain octet string is written primitive.
            if (octs instanceof DEROctetString) {
                out.writeEncoded(DERTags.BMP_STRING, octs.getOctets());
            } else if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                // Contents are built in memory first so writeEncoded can put their length in
                // front, under the constructed tag.
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                ASN1OutputStream asn1Out = new ASN1OutputStream(bOut);
                ((BERConstructedDefiniteLengthOctetString) octs)
                        .writeContentsOctets(asn1Out);
                byte[] contents = bOut.toByteArray();
                out.writeEncoded(DERTags.BMP_STRING | DERTags.CONSTRUCTED, contents);
            } else {
                // Any other octet string goes out with indefinite length; BERTaggedObject adds
                // the constructed bit to class 0 and the BMPString number.
                new BERTaggedObject(false, 0,
                        DERTags.BMP_STRING, octs).encode(out);
            }
        } else {
            // Outside ASN1OutputStream the value is always written primitive with its flattened
            // octets.
            out.writeEncoded(DERTags.BMP_STRING, octs.getOctets());
        }
    }

    public boolean equals(
            Object  o) {
        if (!(o instanceof DERBMPString)) {
            return false;
        }

        DERBMPString    s = (DERBMPString) o;

        return this.octs.equals(s.octs);
    }

    /**
     * return a BMP string from the given object, or throw an
     * exception.
     *
     * @param obj the object we want converted.
     * @exception IllegalArgumentException if the object cannot be converted.
     */
    public static DERBMPString getInstance(
            ASN1TaggedObject obj, boolean explicit) {
        DERObject innerObj = obj.getObject();

        if (explicit) {
            if (!obj.isExplicit()) {
                throw new IllegalArgumentException("bad explicit");
            }
            if (innerObj instanceof DERBMPString) {
                return (DERBMPString) innerObj;
            }
            throw new IllegalArgumentException("illegal object in getInstance: "
                    + obj.getClass().getName());
        } else {
            // Implicit tagging: the contents are read as an octet string, and the constructor then
            // checks for an even length.
            return new DERBMPString(ASN1OctetString.getInstance(obj, explicit));
        }
    }

    public String getString()
            throws BadEncodeException {
        byte[] bytes = octs.getOctets();
        if (bytes.length == 0) {
            return new String();
        }
        // Big-endian pairs, so 00 41 gives 'A'.
        char[] chs = new char[bytes.length / 2];
        for (int i = 0; i < chs.length; i++) {
            chs[i] = (char) ((0xff & bytes[2 * i]) * 256 + (0xff & bytes[2 * i
                    + 1]));
        }
        return new String(chs);
    }

    public int hashCode() {
        return this.octs.hashCode();
    }
}
