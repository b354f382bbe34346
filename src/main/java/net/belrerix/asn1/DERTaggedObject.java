package net.belrerix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Tagged object written with a definite length. Explicit tagging wraps the whole inner encoding;
 * implicit tagging replaces the inner identifier, keeping its constructed bit.
 */
public class DERTaggedObject extends ASN1TaggedObject {

    public DERTaggedObject(boolean explicit, int tagClass, int tagNo, DEREncodable obj) {
        super(explicit, tagClass, tagNo, obj);
    }

    public DERTaggedObject(boolean explicit, int tagNo, DEREncodable obj) {
        super(explicit, tagNo, obj);
    }

    void encode(DEROutputStream out) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DEROutputStream dOut = out.newStream(bOut);

        dOut.writeObject(obj);
        dOut.close();

        byte[] bytes = bOut.toByteArray();

        if (explicit) {
            out.writeTag(DERTags.CONSTRUCTED | tagClass, tagNo);
            out.writeLength(bytes.length);
            out.write(bytes);
            return;
        }

        // skip the inner identifier octets
        int pos = 1;
        if ((bytes[0] & 0x1f) == 0x1f) {
            while ((bytes[pos++] & 0x80) != 0) {
            }
        }

        out.writeTag((bytes[0] & DERTags.CONSTRUCTED) | tagClass, tagNo);

        int length = bytes[pos++] & 0xff;
        if (length == 0x80) {
            // indefinite length (BER stream): the contents keep their end-of-contents octets
            out.write(0x80);
        } else {
            if (length > 0x80) {
                pos += length & 0x7f;
            }
            out.writeLength(bytes.length - pos);
        }
        out.write(bytes, pos, bytes.length - pos);
    }
}
