package net.belrerix.asn1;

import java.io.IOException;
import java.util.Arrays;

/**
 * IA5String: one octet per character.
 */
public class DERIA5String extends DERObject implements DERString {
    ASN1OctetString octs;

    /**
     * basic constructor - one octet per character; characters above 0xff have none.
     */
    public DERIA5String(String string) {
        byte[] bytes = new byte[string.length()];

        for (int i = 0; i != bytes.length; i++) {
            char ch = string.charAt(i);

            if (ch > 0xff) {
                throw new IllegalArgumentException("bad IA5String character");
            }
            bytes[i] = (byte) ch;
        }

        this.octs = new DEROctetString(bytes);
    }

    /**
     * basic constructor - the contents octets.
     */
    DERIA5String(byte[] string) {
        this.octs = new DEROctetString(string);
    }

    /**
     * basic constructor - the octets of a string read in constructed form.
     */
    DERIA5String(ASN1OctetString octs) {
        if (octs == null) {
            throw new IllegalArgumentException("null ASN1OctetString");
        }
        this.octs = octs;
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeStringObject(DERTags.IA5_STRING, octs);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DERIA5String)) {
            return false;
        }

        return Arrays.equals(octs.getOctets(), ((DERIA5String) o).octs.getOctets());
    }

    public int hashCode() {
        return Arrays.hashCode(octs.getOctets());
    }

    /**
     * Each octet becomes the character of the same code, so the string always decodes.
     */
    public String getString() {
        byte[] bytes = octs.getOctets();
        char[] chs = new char[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            chs[i] = (char) (bytes[i] & 0xff);
        }

        return new String(chs);
    }

    /**
     * With explicit=true the tag must be explicit and hold an IA5String; otherwise the tag's
     * contents are read as an octet string holding the characters.
     */
    public static DERIA5String getInstance(ASN1TaggedObject obj, boolean explicit) {
        DERObject innerObj = obj.getObject();

        if (explicit) {
            if (!obj.isExplicit()) {
                throw new IllegalArgumentException("bad explicit");
            }
            if (innerObj instanceof DERIA5String) {
                return (DERIA5String) innerObj;
            }
            throw new IllegalArgumentException("illegal object in getInstance: "
                    + obj.getClass().getName());
        }

        return new DERIA5String(ASN1OctetString.getInstance(obj, explicit));
    }
}
