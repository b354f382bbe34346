package net.belrerix.asn1;

import java.io.IOException;
import java.util.Arrays;

/**
 * NumericString: digits and space, one octet each.
 */
public class DERNumericString extends DERObject implements DERString {
    ASN1OctetString octs;

    /**
     * basic constructor - the contents octets.
     */
    DERNumericString(byte[] string) {
        this.octs = new DEROctetString(string);
    }

    /**
     * basic constructor - the octets of a string read in constructed form.
     */
    DERNumericString(ASN1OctetString octs) {
        if (octs == null) {
            throw new IllegalArgumentException("null ASN1OctetString");
        }
        this.octs = octs;
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeStringObject(DERTags.NUMERIC_STRING, octs);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DERNumericString)) {
            return false;
        }

        return Arrays.equals(octs.getOctets(), ((DERNumericString) o).octs.getOctets());
    }

    public int hashCode() {
        return Arrays.hashCode(octs.getOctets());
    }

    /**
     * Octets outside the digits and space are not NumericString characters.
     */
    public String getString() throws BadEncodeException {
        byte[] bytes = octs.getOctets();
        char[] chs = new char[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            char ch = (char) (bytes[i] & 0xff);

            if (!((ch >= '0' && ch <= '9') || ch == ' ')) {
                throw new BadEncodeException("bad NumericString character");
            }
            chs[i] = ch;
        }

        return new String(chs);
    }
}
