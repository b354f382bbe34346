/*
 * Writes a SET with indefinite length on an ASN1OutputStream and otherwise re-encodes through
 * DERSet; ASN1InputStream builds it for indefinite-length sets.
 */
package net.belrerix.asn1;

import java.io.IOException;

/**
 * SET written with indefinite length on an ASN1OutputStream and as DER elsewhere.
 */
public class BERSet extends ASN1Set {

    public BERSet(DERObject obj) {
        this.add(obj);
    }

    public BERSet(ASN1EncodableVector v) {
        for (int i = 0; i != v.size(); i++) {
            this.add(v.get(i));
        }
    }

    void encode(DEROutputStream out) throws IOException {
        if (out instanceof ASN1OutputStream) {
            out.write(DERTags.SET | DERTags.CONSTRUCTED);
            out.write(0x80);
            for (int i = 0; i != size(); i++) {
                out.writeObject(getObjectAt(i));
            }
            // Two zero octets close the indefinite length.
            out.write(0x00);
            out.write(0x00);
        } else {
            new DERSet(set).encode(out);
        }
    }
}
