package net.belrerix.asn1;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * INTEGER. The contents octets are kept as read, so the value re-encodes to the same octets.
 */
public class DERInteger extends DERObject {
    byte[] bytes;

    public DERInteger(int value) {
        bytes = BigInteger.valueOf(value).toByteArray();
    }

    public DERInteger(BigInteger value) {
        bytes = value.toByteArray();
    }

    /**
     * @param bytes the contents octets, big-endian two's complement; at least one.
     */
    DERInteger(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("bad Integer Contents");
        }
        this.bytes = bytes;
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeEncoded(DERTags.INTEGER, bytes);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DERInteger)) {
            return false;
        }

        return Arrays.equals(bytes, ((DERInteger) o).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    /**
     * With explicit=true the tag must be explicit and hold an INTEGER; with false the tag must be
     * implicit and its contents octets are the integer's.
     */
    public static DERInteger getInstance(ASN1TaggedObject obj, boolean explicit) {
        DERObject innerObj = obj.getObject();

        if (explicit) {
            if (!obj.isExplicit()) {
                throw new IllegalArgumentException("bad explicit");
            }
            if (innerObj instanceof DERInteger) {
                return (DERInteger) innerObj;
            }
        } else {
            if (obj.isExplicit()) {
                throw new IllegalArgumentException("bad explicit");
            }
            if (innerObj instanceof DEROctetString) {
                return new DERInteger(((DEROctetString) innerObj).getOctets());
            }
        }

        throw new IllegalArgumentException("illegal object in getInstance: "
                + obj.getClass().getName());
    }

    public BigInteger getValue() {
        return new BigInteger(bytes);
    }
}
