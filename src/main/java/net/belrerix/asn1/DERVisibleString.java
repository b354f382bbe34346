package net.belrerix.asn1;

import java.io.IOException;
import java.util.Arrays;

/**
 * VisibleString: the graphic ISO 646 characters and space, one octet each.
 */
public class DERVisibleString extends DERObject implements DERString {
    ASN1OctetString octs;

    /**
     * basic constructor - the contents octets.
     */
    DERVisibleString(byte[] string) {
        this.octs = new DEROctetString(string);
    }

    /**
     * basic constructor - the octets of a string read in constructed form.
     */
    DERVisibleString(ASN1OctetString octs) {
        if (octs == null) {
            throw new IllegalArgumentException("null ASN1OctetString");
        }
        this.octs = octs;
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeStringObject(DERTags.VISIBLE_STRING, octs);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DERVisibleString)) {
            return false;
        }

        return Arrays.equals(octs.getOctets(), ((DERVisibleString) o).octs.getOctets());
    }

    public int hashCode() {
        return Arrays.hashCode(octs.getOctets());
    }

    /**
     * Octets outside 0x20 to 0x7e are not VisibleString characters.
     */
    public String getString() throws BadEncodeException {
        byte[] bytes = octs.getOctets();
        char[] chs = new char[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            char ch = (char) (bytes[i] & 0xff);

            if (!(ch >= 0x20 && ch <= 0x7e)) {
                throw new BadEncodeException("bad VisibleString character");
            }
            chs[i] = ch;
        }

        return new String(chs);
    }
}
