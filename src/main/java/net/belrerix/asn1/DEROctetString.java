/*
 * Holds the contents octets of a primitive OCTET STRING and writes them through writeEncoded as
 * tag 0x04, a definite length and the octets. equals and hashCode go by array contents, so two
 * instances over equal bytes match.
 */
package net.belrerix.asn1;

import java.io.IOException;
import java.util.Arrays;

/**
 * Primitive OCTET STRING.
 */
public class DEROctetString extends ASN1OctetString {
    byte[] string;

    /**
     * @param string the octets, kept as given, not copied.
     */
    public DEROctetString(byte[] string) {
        if (string == null) {
            throw new IllegalArgumentException("null byte[]");
        }
        // The array is shared with the caller and with getOctets, so changing it later changes
        // both the encoding and the hash code.
        this.string = string;
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeEncoded(DERTags.OCTET_STRING, string);
    }

    public byte[] getOctets() {
        return string;
    }

    public boolean equals(Object o) {
        if (!(o instanceof DEROctetString)) {
            return false;
        }

        return Arrays.equals(string, ((DEROctetString) o).string);
    }

    public int hashCode() {
        return Arrays.hashCode(string);
    }
}
