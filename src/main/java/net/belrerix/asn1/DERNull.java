/*
 * Encodes NULL as its tag with empty contents. Any two DERNull are equal and hash to 0.
 */
package net.belrerix.asn1;

import java.io.IOException;

/**
 * NULL: tag 5 with empty contents.
 */
public class DERNull extends DERObject {

    public DERNull() {
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeEncoded(DERTags.NULL, new byte[0]);
    }

    public boolean equals(Object o) {
        return (o instanceof DERNull);
    }

    public int hashCode() {
        return 0;
    }
}
