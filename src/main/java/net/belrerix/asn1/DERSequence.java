/*
 * Encodes a SEQUENCE in two passes. First each member, in stored order, goes into a buffer through
 * a stream of the same kind as out. Then tag 0x30 is written, followed by the measured length and
 * the buffered bytes.
 */
package net.belrerix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * SEQUENCE written with a definite length.
 */
public class DERSequence extends ASN1Sequence {

    public DERSequence() {
    }

    public DERSequence(DEREncodable obj) {
        this.add(obj);
    }

    public DERSequence(ASN1EncodableVector v) {
        for (int i = 0; i != v.size(); i++) {
            this.add(v.get(i));
        }
    }

    void encode(DEROutputStream out) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // newStream keeps BER members in BER form when out is a BER stream.
        DEROutputStream dOut = out.newStream(bOut);

        for (int i = 0; i != size(); i++) {
            dOut.writeObject(getObjectAt(i));
        }
        // close flushes dOut before the buffer is read.
        dOut.close();

        out.writeEncoded(DERTags.SEQUENCE | DERTags.CONSTRUCTED, bOut.toByteArray());
    }
}
