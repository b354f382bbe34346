/*
 * ASN.1 BOOLEAN that keeps its single contents octet exactly as given. BER output writes that
 * octet unchanged, while DER output maps any nonzero octet to 0xff. equals and isTrue likewise
 * treat every nonzero octet as true. getInstance unwraps tagged objects: explicit tags must hold a
 * DERBoolean, and implicit ones a DEROctetString of exactly one octet.
 */
package net.belrerix.asn1;

import java.io.IOException;

/**
 * DER boolean class.
 */
public class DERBoolean extends DERObject {
    byte value;

    public static final DERBoolean FALSE = new DERBoolean(false);
    public static final DERBoolean TRUE = new DERBoolean(true);

    /**
     * basic constructor.
     */
    public DERBoolean(
            boolean value) {
        // True is stored as 0xff, the value DER requires, so BER and DER output agree for objects
        // built here.
        this.value = (value) ? ((byte) 0xff) : ((byte) 0);
    }

    /**
     * basic constructor.
     */
    public DERBoolean(
            byte[] value) {
        if (value == null || value.length != 1) {
            throw new IllegalArgumentException("bad Boolean value");
        }
        // Any octet is kept as is. For example, 0x01 is written as 0x01 to BER but as 0xff to DER.
        this.value = value[0];
    }

    void encode(DEROutputStream out) throws IOException {
        byte[] bytes = new byte[1];
        if (out instanceof ASN1OutputStream)
        {
            bytes[0] = value;
        } else {
            // DER requires 0xff for true
            if (value != 0) {
                bytes[0] = (byte) 0xff;
            } else {
                bytes[0] = 0;
            }
        }
        out.writeEncoded(DERTags.BOOLEAN, bytes);
    }

    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof DERBoolean)) {
            return false;
        }

        DERBoolean b = (DERBoolean) o;

        // Compares truth rather than octets, so 0x01 and 0xff are equal.
        if (value == 0) {
            if (b.value == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            if (b.value == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static DERBoolean getInstance(ASN1TaggedObject obj, boolean explicit) {
        DERObject innerObj = obj.getObject();

        if (explicit) {
            if (!obj.isExplicit()) {
                throw new IllegalArgumentException("bad explicit");
            }
            if (innerObj instanceof DERBoolean) {
                return (DERBoolean) innerObj;
            }
            throw new IllegalArgumentException("illegal object in getInstance: "
                    + obj.getClass().getName());
        } else {
            // An implicit tag replaces the BOOLEAN tag, so the content arrives as a
            // DEROctetString. Its octets become the value, and any length other than one throws
            // from the byte-array constructor.
            if (obj.isExplicit()) {
                throw new IllegalArgumentException("bad explicit");
            }
            if (innerObj instanceof DEROctetString) {
                byte[] bytes = ((DEROctetString) innerObj).getOctets();
                return new DERBoolean(bytes);
            }
            throw new IllegalArgumentException("illegal object in getInstance: "
                    + obj.getClass().getName());
        }
    }

    public static DERBoolean getInstance(boolean value) {
        // Returns the shared constants rather than allocating a new object each time.
        return (value ? TRUE : FALSE);
    }

    /**
     * return the boolean value.
     */
    public boolean isTrue() {
        return (value != 0);
    }
}
