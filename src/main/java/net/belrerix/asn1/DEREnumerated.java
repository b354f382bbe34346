/*
 * ASN.1 ENUMERATED held as big-endian two's-complement content octets, the layout BigInteger
 * produces and reads. encode writes those octets unchanged under the ENUMERATED tag for every
 * stream type. equals compares them octet by octet. getInstance unwraps explicit tags holding a
 * DEREnumerated or implicit ones holding a DEROctetString.
 */
package net.belrerix.asn1;

import java.io.IOException;
import java.math.BigInteger;

/**
 * DER enumerated object.
 */
public class DEREnumerated extends DERObject {
    byte[] bytes;

    /**
     * c'tor from byte array.
     */
    public DEREnumerated(byte[] bytes) {
        // A null array fails here with a NullPointerException.
        int size = bytes.length;
        if (size == 0) {
            throw new IllegalArgumentException("bad Enum Contents");
        }

        // reject redundant leading octets
        if (size > 1) {
            // Requires the minimal form. 00 05 is rejected because 05 alone means the same value,
            // and FF 80 is rejected because 80 alone does.
            if (((bytes[0] == 0) && (((bytes[1] & 0x80) == 0)))
                    || ((bytes[0] == -1) && (((bytes[1] & 0x80) != 0)))) {
                throw new IllegalArgumentException("bad Enum Contents");
            }
        }
        // The given array is stored without copying.
        this.bytes = bytes;
    }

    /**
     * c'tor from big integer
     */
    public DEREnumerated(BigInteger value) {
        // BigInteger.toByteArray already yields the minimal form, so no check is needed here; 255
        // becomes 00 FF.
        this.bytes = value.toByteArray();
    }

    /**
     * c'tor from int.
     */
    public DEREnumerated(int value) {
        this.bytes = BigInteger.valueOf(value).toByteArray();
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeEncoded(DERTags.ENUMERATED, bytes);
    }

    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof DEREnumerated)) {
            return false;
        }

        DEREnumerated other = (DEREnumerated) o;

        if (this.bytes.length != other.bytes.length) {
            return false;
        }

        for (int i = 0; i != this.bytes.length; i++) {
            if (this.bytes[i] != other.bytes[i]) {
                return false;
            }
        }

        return true;
    }

    public static DEREnumerated getInstance(ASN1TaggedObject obj,
            boolean explicit) {
        DERObject innerObj = obj.getObject();

        if (explicit) {
            if (!obj.isExplicit()) {
                throw new IllegalArgumentException("bad explicit");
            }
            if (innerObj instanceof DEREnumerated) {
                return (DEREnumerated) innerObj;
            }
            throw new IllegalArgumentException("illegal object in getInstance: "
                    + obj.getClass().getName());
        } else {
            if (obj.isExplicit()) {
                throw new IllegalArgumentException("bad explicit");
            }
            if (innerObj instanceof DEROctetString) {
                byte[] bytes = ((DEROctetString) innerObj).getOctets();
                return new DEREnumerated(bytes);
            }
            throw new IllegalArgumentException("illegal object in getInstance: "
                    + obj.getClass().getName());
        }
    }

    public BigInteger getValue() {
        // BigInteger reads the same two's-complement layout, so 00 FF gives 255 and FF gives -1.
        return new BigInteger(bytes);
    }
}
