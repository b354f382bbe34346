package net.belrerix.asn1;

import java.io.IOException;
import java.util.Arrays;

/**
 * PrintableString (X.680 41.4): letters, digits, space and ' ( ) + , - . / : = ?, one octet each.
 */
public class DERPrintableString extends DERObject implements DERString {
    ASN1OctetString octs;

    /**
     * basic constructor - the string must hold PrintableString characters only.
     */
    public DERPrintableString(String string) {
        byte[] bytes = new byte[string.length()];

        for (int i = 0; i != bytes.length; i++) {
            char ch = string.charAt(i);

            if (!isPrintable(ch)) {
                throw new IllegalArgumentException("bad PrintableString character");
            }
            bytes[i] = (byte) ch;
        }

        this.octs = new DEROctetString(bytes);
    }

    /**
     * basic constructor - the contents octets.
     */
    public DERPrintableString(byte[] string) {
        this.octs = new DEROctetString(string);
    }

    /**
     * basic constructor - the octets of a string read in constructed form.
     */
    DERPrintableString(ASN1OctetString octs) {
        if (octs == null) {
            throw new IllegalArgumentException("null ASN1OctetString");
        }
        this.octs = octs;
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeStringObject(DERTags.PRINTABLE_STRING, octs);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DERPrintableString)) {
            return false;
        }

        return Arrays.equals(octs.getOctets(), ((DERPrintableString) o).octs.getOctets());
    }

    public int hashCode() {
        return Arrays.hashCode(octs.getOctets());
    }

    /**
     * Octets that are no ASCII graphic character or space are refused. Other ASCII graphic
     * characters outside the PrintableString set, which some issuers write (such as '&', '*' or
     * '@'), are read as they are.
     */
    public String getString() throws BadEncodeException {
        byte[] bytes = octs.getOctets();
        char[] chs = new char[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            char ch = (char) (bytes[i] & 0xff);

            if (ch < 0x20 || ch > 0x7e) {
                throw new BadEncodeException("bad PrintableString character");
            }
            chs[i] = ch;
        }

        return new String(chs);
    }

    private static boolean isPrintable(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
            return true;
        }
        return " '()+,-./:=?".indexOf(ch) >= 0;
    }
}
