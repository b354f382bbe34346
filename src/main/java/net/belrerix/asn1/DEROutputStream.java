package net.belrerix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes objects in DER: definite lengths in their shortest form, and the normalised form of the
 * types that have one.
 */
public class DEROutputStream extends FilterOutputStream {

    public DEROutputStream(OutputStream os) {
        super(os);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /**
     * A new stream of the same kind (DER or BER) over bOut, for contents that must be measured
     * before their length is written.
     */
    DEROutputStream newStream(ByteArrayOutputStream bOut) {
        return new DEROutputStream(bOut);
    }

    void writeLength(int length) throws IOException {
        if (length > 127) {
            int size = 1;
            int val = length;

            while ((val >>>= 8) != 0) {
                size++;
            }

            write((byte) (size | 0x80));

            for (int i = (size - 1) * 8; i >= 0; i -= 8) {
                write((byte) (length >> i));
            }
        } else {
            write((byte) length);
        }
    }

    /**
     * Writes the identifier octets: class and constructed bits in flags, then the tag number,
     * in the high-tag-number form from 31 on.
     */
    void writeTag(int flags, int tagNo) throws IOException {
        if (tagNo < 31) {
            write(flags | tagNo);
            return;
        }

        write(flags | 0x1f);

        byte[] stack = new byte[5];
        int pos = stack.length;

        stack[--pos] = (byte) (tagNo & 0x7f);
        while ((tagNo >>>= 7) != 0) {
            stack[--pos] = (byte) ((tagNo & 0x7f) | 0x80);
        }

        write(stack, pos, stack.length - pos);
    }

    void writeEncoded(int tag, byte[] bytes) throws IOException {
        write(tag);
        writeLength(bytes.length);
        write(bytes);
    }

    /**
     * Writes a string or time type whose octets are held in octs: primitive, unless this is a BER
     * stream and the octets came in constructed form.
     */
    void writeStringObject(int tag, ASN1OctetString octs) throws IOException {
        if (this instanceof ASN1OutputStream) {
            if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                ASN1OutputStream aOut = new ASN1OutputStream(bOut);

                ((BERConstructedDefiniteLengthOctetString) octs).writeContentsOctets(aOut);
                writeEncoded(tag | DERTags.CONSTRUCTED, bOut.toByteArray());
                return;
            }
            if (octs instanceof BERConstructedOctetString) {
                write(tag | DERTags.CONSTRUCTED);
                write(0x80);
                ((BERConstructedOctetString) octs).writeContentsOctets((ASN1OutputStream) this);
                write(0);
                write(0);
                return;
            }
        }

        writeEncoded(tag, octs.getOctets());
    }

    public void writeObject(Object obj) throws IOException {
        if (obj instanceof DERObject) {
            ((DERObject) obj).encode(this);
        } else if (obj instanceof DEREncodable) {
            DERObject der = ((DEREncodable) obj).getDERObject();

            if (der == null) {
                throw new IOException("null object detected");
            }
            der.encode(this);
        } else {
            throw new IOException("object not DEREncodable");
        }
    }

    /**
     * @return the DER encoding of obj, or null if it cannot be encoded.
     */
    public static byte[] DEREncode(DEREncodable obj) {
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DEROutputStream dOut = new DEROutputStream(bOut);

            dOut.writeObject(obj);
            dOut.close();

            return bOut.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
