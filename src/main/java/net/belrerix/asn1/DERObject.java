package net.belrerix.asn1;

import java.io.IOException;

/**
 * Base of every ASN.1 value that writes its own encoding.
 */
public abstract class DERObject implements DEREncodable {

    public DERObject getDERObject() {
        return this;
    }

    /**
     * Writes the complete encoding (identifier, length and contents) to out.
     */
    abstract void encode(DEROutputStream out) throws IOException;
}
