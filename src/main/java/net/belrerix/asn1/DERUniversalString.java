package net.belrerix.asn1;

import java.io.IOException;
import java.util.Arrays;

/**
 * UniversalString: each character as four big-endian octets (UCS-4).
 */
public class DERUniversalString extends DERObject implements DERString {
    ASN1OctetString octs;

    /**
     * basic constructor - the contents octets.
     */
    DERUniversalString(byte[] string) {
        // whole four-octet characters only
        if (string.length % 4 != 0) {
            throw new IllegalArgumentException("bad length");
        }
        this.octs = new DEROctetString(string);
    }

    /**
     * basic constructor - the octets of a string read in constructed form.
     */
    DERUniversalString(ASN1OctetString octs) {
        if (octs == null) {
            throw new IllegalArgumentException("null ASN1OctetString");
        }
        if (octs.getOctets().length % 4 != 0) {
            throw new IllegalArgumentException("bad length");
        }
        this.octs = octs;
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeStringObject(DERTags.UNIVERSAL_STRING, octs);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DERUniversalString)) {
            return false;
        }

        return Arrays.equals(octs.getOctets(), ((DERUniversalString) o).octs.getOctets());
    }

    public int hashCode() {
        return Arrays.hashCode(octs.getOctets());
    }

    /**
     * Characters above U+FFFF become surrogate pairs; values that are no Unicode code point are
     * refused.
     */
    public String getString() throws BadEncodeException {
        byte[] bytes = octs.getOctets();
        StringBuffer buf = new StringBuffer(bytes.length / 4);

        for (int i = 0; i + 3 < bytes.length; i += 4) {
            int cp = ((bytes[i] & 0xff) << 24) | ((bytes[i + 1] & 0xff) << 16)
                    | ((bytes[i + 2] & 0xff) << 8) | (bytes[i + 3] & 0xff);

            if (!Character.isValidCodePoint(cp)) {
                throw new BadEncodeException("bad UniversalString character");
            }
            buf.append(Character.toChars(cp));
        }

        return buf.toString();
    }
}
