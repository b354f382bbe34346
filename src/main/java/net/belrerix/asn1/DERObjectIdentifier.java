/*
 * Converts between dotted-decimal text and contents octets and keeps both forms. The string
 * constructor encodes with toBody and then decodes back with toId. The byte constructor decodes
 * with toId and keeps the octets. encode writes body, while equals and hashCode compare the
 * decoded string. getInstance reads implicitly tagged contents, which arrive from ASN1InputStream
 * as a DEROctetString.
 */
package net.belrerix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * OBJECT IDENTIFIER (X.690 8.19): the first two arcs share one subidentifier (40 * first +
 * second), and every subidentifier is written base 128, high bit set on all octets but the last.
 */
public class DERObjectIdentifier extends DERObject {
    private static final BigInteger FORTY = BigInteger.valueOf(40);
    private static final BigInteger EIGHTY = BigInteger.valueOf(80);

    String identifier;
    byte[] body;

    /**
     * @param identifier dotted decimal, such as "2.5.4.3".
     */
    public DERObjectIdentifier(String identifier) {
        if (identifier == null) {
            throw new IllegalArgumentException("null identifier");
        }
        this.body = toBody(identifier);
        // canonical form, so "1.2.03" reads back as "1.2.3"
        this.identifier = toId(body);
    }

    /**
     * @param bytes the contents octets, kept so that they re-encode unchanged.
     */
    DERObjectIdentifier(byte[] bytes) {
        this.identifier = toId(bytes);
        this.body = bytes;
    }

    private static byte[] toBody(String identifier) {
        // The limit -1 keeps trailing empty arcs, so "1.2." is rejected by the empty-arc check
        // rather than read as "1.2".
        String[] arcs = identifier.split("\\.", -1);

        if (arcs.length < 2) {
            throw new IllegalArgumentException("bad identifier: " + identifier);
        }

        BigInteger[] values = new BigInteger[arcs.length];
        for (int i = 0; i < arcs.length; i++) {
            String arc = arcs[i];

            if (arc.length() == 0) {
                throw new IllegalArgumentException("bad identifier: " + identifier);
            }
            // Only ASCII digits are allowed, so signs such as "+1" are refused although BigInteger
            // would parse them.
            for (int j = 0; j < arc.length(); j++) {
                char c = arc.charAt(j);
                if (c < '0' || c > '9') {
                    throw new IllegalArgumentException("bad identifier: " + identifier);
                }
            }
            values[i] = new BigInteger(arc);
        }

        int first = values[0].intValue();
        // The first arc must be 0 to 2, and under 0 or 1 the second arc must be below 40 so that
        // 40 * first + second decodes uniquely. Under arc 2 the second arc is unbounded.
        if (values[0].compareTo(BigInteger.valueOf(2)) > 0
                || (first < 2 && values[1].compareTo(FORTY) >= 0)) {
            throw new IllegalArgumentException("bad identifier: " + identifier);
        }

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        writeSubIdentifier(bOut, BigInteger.valueOf(first * 40L).add(values[1]));
        for (int i = 2; i < values.length; i++) {
            writeSubIdentifier(bOut, values[i]);
        }

        return bOut.toByteArray();
    }

    private static void writeSubIdentifier(ByteArrayOutputStream bOut, BigInteger value) {
        // Groups is the bit length divided by 7, rounded up. Zero has bit length 0, so it is
        // written as a single 0 octet.
        int groups = (value.bitLength() + 6) / 7;

        if (groups == 0) {
            bOut.write(0);
            return;
        }

        for (int i = groups - 1; i >= 0; i--) {
            // Most significant group first. For example, 840 has bit length 10, giving 2 groups:
            // 840 >> 7 = 6 becomes 0x86, and 840 & 0x7f = 0x48.
            int b = value.shiftRight(i * 7).intValue() & 0x7f;
            bOut.write(i == 0 ? b : (b | 0x80));
        }
    }

    private static String toId(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("bad OID contents");
        }
        // A final octet with its high bit set means the last subidentifier is cut off.
        if ((bytes[bytes.length - 1] & 0x80) != 0) {
            throw new IllegalArgumentException("bad OID contents: truncated subidentifier");
        }

        StringBuffer buf = new StringBuffer();
        BigInteger value = BigInteger.ZERO;
        boolean first = true;

        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;

            // Seven bits are added per octet until an octet without the high bit ends the
            // subidentifier.
            value = value.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
            if ((b & 0x80) != 0) {
                continue;
            }

            if (first) {
                // the first subidentifier holds two arcs; the first arc is at most 2
                if (value.compareTo(FORTY) < 0) {
                    buf.append("0.").append(value);
                } else if (value.compareTo(EIGHTY) < 0) {
                    buf.append("1.").append(value.subtract(FORTY));
                } else {
                    buf.append("2.").append(value.subtract(EIGHTY));
                }
                first = false;
            } else {
                buf.append('.').append(value);
            }
            value = BigInteger.ZERO;
        }

        return buf.toString();
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeEncoded(DERTags.OBJECT_IDENTIFIER, body);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DERObjectIdentifier)) {
            return false;
        }

        // Equality uses the decoded string, so contents octets that decode to the same arcs
        // compare equal.
        return identifier.equals(((DERObjectIdentifier) o).identifier);
    }

    public int hashCode() {
        return identifier.hashCode();
    }

    /**
     * With explicit=true the tag must be explicit and hold an OBJECT IDENTIFIER; with false the
     * tag must be implicit and its contents octets are the identifier's.
     */
    public static DERObjectIdentifier getInstance(ASN1TaggedObject obj, boolean explicit) {
        DERObject innerObj = obj.getObject();

        if (explicit) {
            if (!obj.isExplicit()) {
                throw new IllegalArgumentException("bad explicit");
            }
            if (innerObj instanceof DERObjectIdentifier) {
                return (DERObjectIdentifier) innerObj;
            }
        } else {
            if (obj.isExplicit()) {
                throw new IllegalArgumentException("bad explicit");
            }
            if (innerObj instanceof DEROctetString) {
                return new DERObjectIdentifier(((DEROctetString) innerObj).getOctets());
            }
        }

        throw new IllegalArgumentException("illegal object in getInstance: "
                + obj.getClass().getName());
    }

    public String getId() {
        return identifier;
    }
}
