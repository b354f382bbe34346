package net.belrerix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A BIT STRING held as its octets plus a count of unused trailing bits (0 to 7).
 */
public class DERBitString extends ASN1BitString {
    private byte[] data;
    private int    padBits;

    /**
     * The DER encoding of obj becomes the bits, with no unused bits.
     */
    public DERBitString(DEREncodable obj) {
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DEROutputStream dOut = new DEROutputStream(bOut);
            dOut.writeObject(obj);
            dOut.close();
            this.data = bOut.toByteArray();
            this.padBits = 0;
        } catch (IOException e) {
            throw new IllegalArgumentException("Error processing object : "
                    + e.toString());
        }
    }

    /**
     * @param value the bits of the string; bit n of value becomes bit n of the string.
     */
    public DERBitString(long value) {
        // Zero gives an empty string with no pad bits, not a single zero octet.
        if (value == 0) {
            this.padBits = 0;
            this.data = new byte[0];
            return;
        }

        int i;
        // i ends as the number of leading zero bits, found by shifting until the sign bit is set.
        for (i = 0; i < 64; i++) {
            if ((value << i) < 0) {
                break;
            }
        }
        int bits = 64 - i;
        // Example: value 5 gives i = 61, bits = 3, len = 1 and padBits = 5.
        int len = (bits - 1) / 8 + 1;
        this.padBits = len * 8 - bits;
        this.data = new byte[len];
        for (i = 0; i < len; i++) {
            this.data[i] = 0;
            for (int j = 0; j < 8; j++) {
                // Bit n of value becomes bit n of the string, counting from the top of each octet,
                // so 5 (bits 0 and 2) gives octet 0xA0.
                this.data[i] |= ((value >>> (i * 8 + j)) & 1l) << (8 - j - 1);
            }
        }
    }

    /**
     * @param data the octets making up the bit string.
     */
    public DERBitString(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("null byte[]");
        }

        this.data = data;
        this.padBits = 0;
    }

    /**
     * 
     * @param data the octets making up the bit string.
     * @param padBits the number of extra bits at the end of the string.
     */
    public DERBitString(byte[] data, int padBits) {
        if (data == null) {
            throw new IllegalArgumentException("null byte[]");
        }

        // The unused-bit count fits one octet's spare bits, and an empty string cannot have any.
        if ((padBits < 0) || (padBits > 7)) {
            throw new IllegalArgumentException("bad initial octet In Bitstring");
        }

        if ((data.length == 0) && (padBits != 0)) {
            throw new IllegalArgumentException("bad initial octet In Bitstring");
        }

        this.data = data;
        this.padBits = padBits;
    }

    void encode(DEROutputStream out) throws IOException {
        // Contents are one octet for the pad count, then the data octets.
        byte[] bytes = new byte[getBytes().length + 1];

        if (data.length == 0) {
            bytes[0] = 0;
            out.writeEncoded(DERTags.BIT_STRING, bytes);
            return;
        }

        bytes[0] = (byte) getPadBits();
        System.arraycopy(getBytes(), 0, bytes, 1, bytes.length - 1);

        // BER output keeps unused bits as stored; only DER clears them.
        if (!(out instanceof ASN1OutputStream)) {
            if (bytes.length != 1) { // clear unused bits for DER
                // Each mask keeps the used high bits of the last octet: padBits 3 gives 0xF8,
                // keeping five bits.
                switch (padBits) {
                case 1:
                    bytes[bytes.length - 1] &= 0xFE;
                    break;
                case 2:
                    bytes[bytes.length - 1] &= 0xFC;
                    break;
                case 3:
                    bytes[bytes.length - 1] &= 0xF8;
                    break;
                case 4:
                    bytes[bytes.length - 1] &= 0xF0;
                    break;
                case 5:
                    bytes[bytes.length - 1] &= 0xE0;
                    break;
                case 6:
                    bytes[bytes.length - 1] &= 0xC0;
                    break;
                case 7:
                    bytes[bytes.length - 1] &= 0x80;
                    break;
                }
            }
        }

        out.writeEncoded(DERTags.BIT_STRING, bytes);
    }

    /**
     * Equality compares stored octets, unused bits included, and the pad count.
     */
    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof DERBitString)) {
            return false;
        }

        DERBitString other = (DERBitString) o;

        if (this.data.length != other.data.length) {
            return false;
        }

        for (int i = 0; i != this.data.length; i++) {
            if (this.data[i] != other.data[i]) {
                return false;
            }
        }

        return this.padBits == other.padBits;
    }

    public long getBits() {
        // Example: 2 octets with 3 pad bits hold 13 bits.
        return data.length * 8L - padBits;
    }

    /**
     * return the octets making up the bit string. Only the last octet may have
     * unused bits.
     * 
     * @return the octets making up the bit string.
     */
    public byte[] getBytes() {
        // The stored array itself is returned, so writing to it changes this object.
        return data;
    }

    /**
     * return a Bit String from its contents octets
     * 
     * @param bytes the pad bits octet followed by the octets of the string.
     * @exception IllegalArgumentException if the bytes cannot be converted.
     * @return a DERBitString instance.
     */
    public static DERBitString getInstance(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("null byte[]");
        }
        if (bytes.length < 1) {
            throw new IllegalArgumentException("bad length");
        }
        // The octet is signed here, so 0x80 to 0xFF read as negative and fail the range check.
        int padBits = bytes[0];
        if ((padBits < 0) || (padBits > 7)) {
            throw new IllegalArgumentException("bad initial octet In Bitstring");
        }
        if ((bytes.length == 1 && padBits != 0)) {
            throw new IllegalArgumentException("bad initial octet In Bitstring");
        }
        byte[] data = new byte[bytes.length - 1];
        // The data is copied out of the input, so the new object shares no array with bytes.
        System.arraycopy(bytes, 1, data, 0, bytes.length - 1);
        return new DERBitString(data, padBits);
    }

    /**
     * @return the number of unused bits in the last octet.
     */
    public int getPadBits() {
        return padBits;
    }

    /**
     * @return the value of the bit string as a long (arrangement of bits as per ASN.1 BIT STRING definition).
     */
    public long getValue()
            throws OverflowException {
        if (data.length == 0) {
            return 0;
        }

        // More than 8 octets can hold more than 64 bits, which will not fit a long.
        if (data.length > 8) {
            throw new OverflowException();
        }

        long value = 0;

        // Inverse of the long constructor: string bit i, counted from the top of each octet,
        // becomes bit i of the result.
        for (int i = 0; i < data.length * 8 - padBits; i++) {
            if ((data[i / 8] & (0x80 >>> (i % 8))) != 0) {
                value |= 1l << i;
            }
        }
        return value;
    }

    public DERBitString toDERBitString() {
        return this;
    }
}
