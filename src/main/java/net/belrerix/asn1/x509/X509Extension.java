/*
 * Represents one certificate extension: an object identifier, a criticality flag and the extension
 * value held as an octet string. It is built either by parsing a two- or three-element sequence or
 * from separate parts. Each convenience constructor ends in the four-argument one, which rejects
 * nulls. getDERObject builds and caches a sequence the first time it is needed, and getObject
 * parses the octet string's contents as a new ASN.1 object, which X509CertificateStructure uses to
 * read key usage and key identifiers.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DERBoolean;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;

public class X509Extension implements DEREncodable {
    /**
     * Defaults to false, and the two-element parsed form leaves it that way because it carries no
     * boolean.
     */
    boolean critical = false;

    ASN1OctetString value;

    DERObjectIdentifier oid;

    /**
     * Set to the input by the parsing constructor, or later by getDERObject; once set, it is never
     * rebuilt.
     */
    private ASN1Sequence seq = null;// cache Sequence

    public X509Extension(ASN1Sequence seq) {
        if (seq.size() != 2 && seq.size() != 3) {
            throw new IllegalArgumentException("bad Sequence");
        }
        // Stored before the element checks, but a failed check throws, so no partly built object
        // escapes.
        this.seq = seq;// cache Sequence
        if (!(seq.getObjectAt(0) instanceof DERObjectIdentifier)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        oid = (DERObjectIdentifier) seq.getObjectAt(0);
        // Two elements mean OID then value; three mean OID, critical boolean, then value. For
        // example, a sequence of OID, TRUE and octets sets critical to true and takes the value
        // from index 2.
        if (seq.size() == 2) {
            if (!(seq.getObjectAt(1) instanceof ASN1OctetString)) {
                throw new IllegalArgumentException("bad Sequence");
            }

            value = (ASN1OctetString) seq.getObjectAt(1);
        } else {
            if (!(seq.getObjectAt(1) instanceof DERBoolean)) {
                throw new IllegalArgumentException("bad Sequence");
            }
            critical = ((DERBoolean) seq.getObjectAt(1)).isTrue();
            if (!(seq.getObjectAt(2) instanceof ASN1OctetString)) {
                throw new IllegalArgumentException("bad Sequence");
            }
            value = (ASN1OctetString) seq.getObjectAt(2);
        }

    }

    public X509Extension(String extid, boolean critical, ASN1OctetString value) {
        this(new DERObjectIdentifier(extid), new DERBoolean(critical), value);
    }

    public X509Extension(DERObjectIdentifier extid, boolean critical,
            ASN1OctetString value) {
        this(extid, new DERBoolean(critical), value);
    }

    public X509Extension(String extid, DERBoolean critical,
            ASN1OctetString value) {
        this(new DERObjectIdentifier(extid), critical, value);
    }

    public X509Extension(DERObjectIdentifier extid, DERBoolean critical,
            ASN1OctetString value) {
        // Every part must be non-null; the String and plain-boolean constructors also arrive here
        // after wrapping their arguments.
        if (extid == null || critical == null || value == null)
            throw new IllegalArgumentException("null object");
        this.oid = extid;
        this.critical = critical.isTrue();
        this.value = value;
    }

    public boolean equals(Object o) {
        if (o == null || !(o instanceof X509Extension)) {
            return false;
        }
        X509Extension other = (X509Extension) o;
        // Compares the value, criticality and OID but not the cached sequence, so a parsed
        // extension with an explicit FALSE equals one built with critical set to false.
        return other.getValue().equals(getValue())
                && other.isCritical() == isCritical()
                && other.getExtId().equals(getExtId());
    }

    public DERObject getDERObject() {
        if (seq == null) {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(oid);
            // Only built extensions reach this branch, and a non-critical one encodes as just two
            // elements, OID and value.
            if (critical) {
                v.add(new DERBoolean(critical));
            }
            v.add(value);
            seq = new DERSequence(v);
        }
        return seq;
    }

    public DERObjectIdentifier getExtId() {
        return oid;
    }

    public String getExtIdString() {
        return oid.getId();
    }

    public static X509Extension getInstance(ASN1TaggedObject obj,
            boolean explicit) {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

        return new X509Extension(seq);
    }

    /**
     * Parses the octet string's bytes with ASN1InputStream.readObject; a null value or a read
     * error returns null instead of throwing.
     */
    public DERObject getObject() {
        if (value == null)
            return null;
        ByteArrayInputStream bIn = new ByteArrayInputStream(value.getOctets());
        ASN1InputStream in = new ASN1InputStream(bIn);
        try {
            return in.readObject();
        } catch (IOException e) {

            return null;
        }
    }

    public ASN1OctetString getValue() {
        return value;
    }

    /**
     * Non-critical extensions use the bitwise complement, so otherwise identical critical and
     * non-critical extensions hash differently, in line with equals telling them apart.
     */
    public int hashCode() {
        if (isCritical()) {
            return getValue().hashCode() ^ getExtId().hashCode();
        } else {
            return ~(getValue().hashCode() ^ getExtId().hashCode());
        }
    }

    public boolean isCritical() {
        return critical;
    }
}
