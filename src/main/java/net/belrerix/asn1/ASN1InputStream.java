/*
 * Parses a byte stream into DERObject trees. readObject calls readNext, which reads the identifier
 * octet and any high tag number, then the length through readLength, then either the raw contents
 * or the nested objects, and passes them to build. Definite-length constructed contents are read
 * whole and parsed by a fresh stream in readAll. Indefinite ones are parsed from this stream by
 * readUntilEnd until readNext returns the END_OF_CONTENTS marker. build chooses a universal type
 * through buildPrimitive or buildConstructed, or otherwise wraps the contents in a tagged object.
 */
package net.belrerix.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads BER (and so DER) encoded objects: definite and indefinite lengths, high tag numbers, and
 * constructed strings. Universal types the package has no class for, and objects of the other
 * classes, come back as tagged objects.
 */
public class ASN1InputStream extends FilterInputStream {
    /**
     * Returned by readNext for the end-of-contents octets of an indefinite length.
     */
    private static final DERObject END_OF_CONTENTS = new DERNull();

    public ASN1InputStream(InputStream is) {
        super(is);
    }

    /**
     * @return the next object, or null at the end of the stream.
     * @exception IOException if the stream ends inside an object or the encoding is bad.
     */
    public DERObject readObject() throws IOException {
        DERObject obj = readNext();

        // The marker only ends a list inside readUntilEnd; at top level, or inside definite-length
        // contents parsed by readAll, a stray 00 00 pair is an error.
        if (obj == END_OF_CONTENTS) {
            throw new IOException("unexpected end-of-contents marker");
        }

        return obj;
    }

    private int readByte() throws IOException {
        // Unlike the first read in readNext, running out of input here means the object was cut
        // short.
        int b = in.read();

        if (b < 0) {
            throw new EOFException("EOF found inside object");
        }

        return b;
    }

    /**
     * @return the length, or -1 for the indefinite form.
     */
    private int readLength() throws IOException {
        int length = readByte();

        // A lone 0x80 is the indefinite form; a byte below 0x80 is the short-form length itself.
        if (length == 0x80) {
            return -1;
        }

        if (length > 0x80) {
            // In long form the low 7 bits count the length octets that follow; for example 0x82
            // 0x01 0x00 gives size 2 and length 256.
            int size = length & 0x7f;

            // At most 4 octets fit an int; 0x84 0x80 0x00 0x00 0x00 still shifts to a negative
            // value, which the check below rejects.
            if (size > 4) {
                throw new IOException("DER length more than 4 bytes");
            }

            length = 0;
            for (int i = 0; i < size; i++) {
                length = (length << 8) | readByte();
            }

            if (length < 0) {
                throw new IOException("corrupted stream - negative length found");
            }
        }

        return length;
    }

    private DERObject readNext() throws IOException {
        // End of input before any octet is a clean end, reported as null.
        int id = in.read();

        if (id < 0) {
            return null;
        }

        // Tag number 0x1f means the high-tag form, where the following octets hold base-128 digits
        // with the high bit marking continuation; for example 0x1f 0x81 0x00 gives 1, then (1 <<
        // 7) | 0 = 128.
        int tagNo = id & 0x1f;
        if (tagNo == 0x1f) {
            tagNo = 0;
            int b;
            do {
                b = readByte();
                // Testing before the shift stops tagNo from overflowing the int.
                if (tagNo > (Integer.MAX_VALUE >> 7)) {
                    throw new IOException("tag number too large");
                }
                tagNo = (tagNo << 7) | (b & 0x7f);
            } while ((b & 0x80) != 0);
        }

        int length = readLength();

        // End-of-contents is identifier 0x00 followed by length 0x00.
        if (id == 0 && length == 0) {
            return END_OF_CONTENTS;
        }

        boolean constructed = (id & DERTags.CONSTRUCTED) != 0;
        // A primitive value has no inner objects that could end it, so it needs a definite length.
        if (length < 0 && !constructed) {
            throw new IOException("indefinite length for primitive encoding");
        }

        ASN1EncodableVector v = null;
        byte[] bytes = null;

        if (constructed) {
            // Definite contents are cut out first, so nested objects cannot run past this object's
            // length.
            v = (length < 0) ? readUntilEnd() : readAll(readContents(length));
        } else {
            bytes = readContents(length);
        }

        try {
            // The mask keeps the two tag-class bits, and class 0 is universal. Constructor
            // rejections become IOException, so callers deal with a single exception type.
            return build(id & 0xc0, tagNo, length < 0, v, bytes);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad encoding: " + e.getMessage());
        }
    }

    private byte[] readContents(int length) throws IOException {
        byte[] bytes = new byte[length];
        int off = 0;

        while (off < length) {
            // read may return fewer bytes than asked, so the loop continues until the array is
            // full.
            int n = in.read(bytes, off, length - off);

            if (n < 0) {
                throw new EOFException("EOF found inside object");
            }
            off += n;
        }

        return bytes;
    }

    /**
     * The objects of an indefinite length contents, up to the end-of-contents octets.
     */
    private ASN1EncodableVector readUntilEnd() throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        DERObject obj;

        // The marker is compared by identity. A null means the stream ended before any
        // end-of-contents octets.
        while ((obj = readNext()) != END_OF_CONTENTS) {
            if (obj == null) {
                throw new EOFException("EOF found inside object");
            }
            v.add(obj);
        }

        return v;
    }

    /**
     * The objects of a definite length contents.
     */
    private static ASN1EncodableVector readAll(byte[] contents) throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Its readObject returns null once the contents are used up, and throws if an object runs
        // past them.
        ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(contents));
        DERObject obj;

        while ((obj = aIn.readObject()) != null) {
            v.add(obj);
        }

        return v;
    }

    private static DERObject build(int tagClass, int tagNo, boolean indefinite,
            ASN1EncodableVector v, byte[] bytes) throws IOException {
        if (tagClass == 0) {
            // Only the universal class gets a specific type; null means this package has none for
            // the tag.
            DERObject obj = (v == null) ? buildPrimitive(tagNo, bytes)
                    : buildConstructed(tagNo, indefinite, v);

            if (obj != null) {
                return obj;
            }
            // Unknown universal tags up to 30 fall through and become tagged objects.
            if (tagNo > 30) {
                throw new IOException("unsupported universal tag " + tagNo);
            }
        }

        if (v == null) {
            // Raw contents are kept as an octet string so that an implicit tag can be read later,
            // as DERInteger.getInstance does.
            return new DERTaggedObject(false, tagClass, tagNo, new DEROctetString(bytes));
        }

        // Constructed but empty: the tagged object is built from the tag alone.
        if (v.size() == 0) {
            return new BERTaggedObject(tagClass, tagNo);
        }

        // One inner object is taken as an explicit tag around it. Several are taken as an implicit
        // tag over a sequence of them.
        if (indefinite) {
            if (v.size() == 1) {
                return new BERTaggedObject(true, tagClass, tagNo, v.get(0));
            }
            return new BERTaggedObject(false, tagClass, tagNo, new BERSequence(v));
        }

        // A single-element implicit SEQUENCE therefore reads as explicit; ASN1Sequence.getInstance
        // rewraps that case.
        if (v.size() == 1) {
            return new DERTaggedObject(true, tagClass, tagNo, v.get(0));
        }
        return new DERTaggedObject(false, tagClass, tagNo, new DERSequence(v));
    }

    /**
     * @return null for a universal tag without a primitive type here.
     */
    private static DERObject buildPrimitive(int tagNo, byte[] bytes) throws IOException {
        switch (tagNo) {
        case DERTags.BOOLEAN:
            return new DERBoolean(bytes);
        case DERTags.INTEGER:
            return new DERInteger(bytes);
        case DERTags.BIT_STRING:
            return DERBitString.getInstance(bytes);
        case DERTags.OCTET_STRING:
            return new DEROctetString(bytes);
        case DERTags.NULL:
            if (bytes.length != 0) {
                // NULL contents must be empty.
                throw new IOException("bad NULL contents");
            }
            return new DERNull();
        case DERTags.OBJECT_IDENTIFIER:
            return new DERObjectIdentifier(bytes);
        case DERTags.ENUMERATED:
            return new DEREnumerated(bytes);
        case DERTags.UTF8_STRING:
            return new DERUTF8String(bytes);
        case DERTags.NUMERIC_STRING:
            return new DERNumericString(bytes);
        case DERTags.PRINTABLE_STRING:
            return new DERPrintableString(bytes);
        case DERTags.T61_STRING:
            return new DERT61String(bytes);
        case DERTags.IA5_STRING:
            return new DERIA5String(bytes);
        case DERTags.UTC_TIME:
            return new DERUTCTime(bytes);
        case DERTags.GENERALIZED_TIME:
            return new DERGeneralizedTime(bytes);
        case DERTags.VISIBLE_STRING:
            return new DERVisibleString(bytes);
        case DERTags.UNIVERSAL_STRING:
            return new DERUniversalString(bytes);
        case DERTags.BMP_STRING:
            return new DERBMPString(bytes);
        default:
            return null;
        }
    }

    /**
     * @return null for a universal tag without a constructed type here.
     */
    private static DERObject buildConstructed(int tagNo, boolean indefinite,
            ASN1EncodableVector v) {
        switch (tagNo) {
        case DERTags.SEQUENCE:
            return indefinite ? (DERObject) new BERSequence(v) : new DERSequence(v);
        case DERTags.SET:
            return indefinite ? (DERObject) new BERSet(v) : new DERSet(v);
        case DERTags.BIT_STRING:
            return indefinite ? (DERObject) new BERConstructedBitString(v)
                    : new BERConstructedDefiniteLengthBitString(v);
        case DERTags.OCTET_STRING:
            // Constructed strings join their parts into one octet string object, which the string
            // class then wraps.
            return octets(indefinite, v);
        case DERTags.UTF8_STRING:
            return new DERUTF8String(octets(indefinite, v));
        case DERTags.NUMERIC_STRING:
            return new DERNumericString(octets(indefinite, v));
        case DERTags.PRINTABLE_STRING:
            return new DERPrintableString(octets(indefinite, v));
        case DERTags.T61_STRING:
            return new DERT61String(octets(indefinite, v));
        case DERTags.IA5_STRING:
            return new DERIA5String(octets(indefinite, v));
        case DERTags.UTC_TIME:
            return new DERUTCTime(octets(indefinite, v));
        case DERTags.GENERALIZED_TIME:
            return new DERGeneralizedTime(octets(indefinite, v));
        case DERTags.VISIBLE_STRING:
            return new DERVisibleString(octets(indefinite, v));
        case DERTags.UNIVERSAL_STRING:
            return new DERUniversalString(octets(indefinite, v));
        case DERTags.BMP_STRING:
            return new DERBMPString(octets(indefinite, v));
        default:
            return null;
        }
    }

    private static ASN1OctetString octets(boolean indefinite, ASN1EncodableVector v) {
        // The length form picks the constructed octet string class.
        if (indefinite) {
            return new BERConstructedOctetString(v);
        }
        return new BERConstructedDefiniteLengthOctetString(v);
    }
}
