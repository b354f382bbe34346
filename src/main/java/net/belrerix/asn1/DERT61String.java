package net.belrerix.asn1;

import java.io.IOException;
import java.text.Normalizer;
import java.util.Arrays;

/**
 * TeletexString (T61String): the T.61 primary set (ASCII less a few positions) and the
 * supplementary set in 0xa0-0xff, where 0xc1-0xcf are non-spacing accents written before the
 * letter they mark.
 */
public class DERT61String extends DERObject implements DERString {
    /**
     * Characters of the supplementary set from 0xa0 on; 0 where the position is unassigned.
     * Accents (0xc1-0xcf) map to the Unicode combining marks.
     */
    private static final char[] UPPER = {
        // 0xa0
        0, '\u00a1', '\u00a2', '\u00a3', '$', '\u00a5', '#', '\u00a7',
        '\u00a4', 0, 0, '\u00ab', 0, 0, 0, 0,
        // 0xb0
        '\u00b0', '\u00b1', '\u00b2', '\u00b3', '\u00d7', '\u00b5', '\u00b6', '\u00b7',
        '\u00f7', 0, 0, '\u00bb', '\u00bc', '\u00bd', '\u00be', '\u00bf',
        // 0xc0: grave, acute, circumflex, tilde, macron, breve, dot, diaeresis, umlaut,
        // ring, cedilla, underline, double acute, ogonek, caron
        0, '\u0300', '\u0301', '\u0302', '\u0303', '\u0304', '\u0306', '\u0307',
        '\u0308', '\u0308', '\u030a', '\u0327', '\u0332', '\u030b', '\u0328', '\u030c',
        // 0xd0
        '\u2015', '\u00b9', '\u00ae', '\u00a9', '\u2122', '\u266a', '\u00ac', '\u00a6',
        0, 0, 0, 0, '\u215b', '\u215c', '\u215d', '\u215e',
        // 0xe0
        '\u2126', '\u00c6', '\u0110', '\u00aa', '\u0126', 0, '\u0132', '\u013f',
        '\u0141', '\u00d8', '\u0152', '\u00ba', '\u00de', '\u0166', '\u014a', '\u0149',
        // 0xf0
        '\u0138', '\u00e6', '\u0111', '\u00f0', '\u0127', '\u0131', '\u0133', '\u0140',
        '\u0142', '\u00f8', '\u0153', '\u00df', '\u00fe', '\u0167', '\u014b', 0
    };

    ASN1OctetString octs;

    /**
     * basic constructor - the contents octets.
     */
    DERT61String(byte[] string) {
        this.octs = new DEROctetString(string);
    }

    /**
     * basic constructor - the octets of a string read in constructed form.
     */
    DERT61String(ASN1OctetString octs) {
        if (octs == null) {
            throw new IllegalArgumentException("null ASN1OctetString");
        }
        this.octs = octs;
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeStringObject(DERTags.T61_STRING, octs);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DERT61String)) {
            return false;
        }

        return Arrays.equals(octs.getOctets(), ((DERT61String) o).octs.getOctets());
    }

    public int hashCode() {
        return Arrays.hashCode(octs.getOctets());
    }

    /**
     * Converts the T.61 octets to Unicode. An accent is moved after the letter that follows it and
     * the pair composed (0xc2 'e' gives U+00E9). Octets 0x00-0x9f are read as their own codes;
     * unassigned supplementary positions and an accent at the end are refused.
     */
    public String getString() throws BadEncodeException {
        byte[] bytes = octs.getOctets();
        StringBuffer buf = new StringBuffer(bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;

            if (b < 0xa0) {
                buf.append((char) b);
                continue;
            }

            char ch = UPPER[b - 0xa0];
            if (ch == 0) {
                throw new BadEncodeException("bad T61String character");
            }

            if (b >= 0xc1 && b <= 0xcf) {
                if (i + 1 >= bytes.length) {
                    throw new BadEncodeException("bad T61String accent");
                }
                int next = bytes[++i] & 0xff;
                if (next >= 0xa0) {
                    throw new BadEncodeException("bad T61String accent");
                }
                buf.append((char) next);
            }
            buf.append(ch);
        }

        return Normalizer.normalize(buf, Normalizer.Form.NFC);
    }
}
