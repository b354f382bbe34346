package net.belrerix.asn1;

import java.io.IOException;
import java.util.Enumeration;

public abstract class ASN1Sequence extends DERObject {
    /**
     * Elements in the order they were added.
     */
    ASN1EncodableVector seq = new ASN1EncodableVector();

    public void add(DEREncodable obj) {
        seq.add(obj);
    }

    abstract void encode(DEROutputStream out) throws IOException;

    /**
     * Elements are compared pairwise, in order, by their DER objects.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ASN1Sequence)) {
            return false;
        }

        ASN1Sequence other = (ASN1Sequence) o;

        if (this.size() != other.size()) {
            return false;
        }

        for (int i = 0; i != size(); i++) {
            DERObject o1 = getObjectAt(i).getDERObject();
            DERObject o2 = other.getObjectAt(i).getDERObject();

            if (o1 == null ? o2 != null : !o1.equals(o2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * With explicit=true the tag must be explicit and its content already a sequence. Otherwise
     * an explicit tag read where implicit was asked for becomes a sequence of its one inner
     * object, and an implicit tag's content is the sequence.
     */
    public static ASN1Sequence getInstance(ASN1TaggedObject obj, boolean explicit) {
        DERObject innerObj = obj.getObject();

        if (explicit) {
            if (!obj.isExplicit()) {
                throw new IllegalArgumentException("object implicit - explicit expected.");
            }
            if (innerObj instanceof ASN1Sequence) {
                return (ASN1Sequence) innerObj;
            }
        } else {
            if (obj.isExplicit()) {
                if (obj instanceof DERTaggedObject) {
                    return new DERSequence(innerObj);
                }
                ASN1EncodableVector v = new ASN1EncodableVector();
                v.add(innerObj);
                return new BERSequence(v);
            }
            if (innerObj instanceof ASN1Sequence) {
                return (ASN1Sequence) innerObj;
            }
        }

        throw new IllegalArgumentException("unknown object in getInstanceFromTagged: "
                + obj.getClass().getName());
    }

    public DEREncodable getObjectAt(int index) {
        return seq.get(index);
    }

    public Enumeration getObjects() {
        return seq.toVector().elements();
    }

    public int hashCode() {
        int hashCode = 0;

        for (int i = 0; i != size(); i++) {
            DERObject o = getObjectAt(i).getDERObject();
            hashCode = hashCode * 31 + (o == null ? 0 : o.hashCode());
        }

        return hashCode;
    }

    public int size() {
        return seq.size();
    }
}
