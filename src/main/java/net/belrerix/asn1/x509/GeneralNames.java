/*
 * Holds a non-empty list of GeneralName values, decoded from a sequence or extended with add, and
 * compares lists as a whole. The parsed sequence is kept in seq and returned by getDERObject until
 * add clears it, after which the sequence is rebuilt from v. The match methods compare entries
 * through GeneralName.equals, that is, by DER encoding.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;

/**
 * The GeneralNames object.
 * <pre>
 * GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
 * </pre>
 */
public class GeneralNames
        implements DEREncodable {
    /**
     * Cached encoded form; null means it must be rebuilt from v.
     */
    ASN1Sequence seq;
    /**
     * Elements in input order; every entry is a GeneralName.
     */
    ASN1EncodableVector v = new ASN1EncodableVector();

    /**
     * Rejects an empty sequence, as SIZE (1..MAX) requires. Each element must already be a
     * GeneralName or be a tagged object, which is decoded; anything else throws.
     */
    public GeneralNames(final ASN1Sequence seq) {
        if (seq.size() == 0) {
            throw new IllegalArgumentException("bad Sequence");
        }

        for (int i = 0; i < seq.size(); i++) {
            if (seq.getObjectAt(i) instanceof GeneralName ||
                    seq.getObjectAt(i) instanceof ASN1TaggedObject) {
                if (seq.getObjectAt(i) instanceof ASN1TaggedObject) {
                    v.add(new GeneralName((ASN1TaggedObject) seq.getObjectAt(i)));
                } else {
                    v.add(seq.getObjectAt(i));
                }
            } else {
                throw new IllegalArgumentException("bad Sequence");
            }
        }

        this.seq = seq;
    }

    public void add(final GeneralName name) {
        seq = null; // invalidates DERObject
        v.add(name);
    }

    /**
     * Order matters: the same names in a different order are not equal.
     */
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof GeneralNames)) {
            return false;
        }

        final GeneralNames other = (GeneralNames) o;

        if (v.size() != other.v.size()) {
            return false;
        }

        for (int i = 0; i < v.size(); i++) {
            if (!v.get(i).equals(other.v.get(i))) {
                return false;
            }
        }

        return true;
    }

    public DERObject getDERObject() {
        if (seq == null) {
            seq = new DERSequence(v);
        }

        return seq;
    }

    public static GeneralNames getInstance(
            final ASN1TaggedObject obj,
            final boolean explicit) {
        final ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

        return new GeneralNames(seq);
    }

    public GeneralName[] getNames() {
        final GeneralName[] gns = new GeneralName[v.size()];

        for (int i = 0; i < v.size(); i++) {
            gns[i] = (GeneralName) v.get(i);
        }

        return gns;
    }

    /**
     * Checks that this list holds exactly the entries of gns plus, when name is non-empty, one
     * extra directory-name entry equal to name, each entry used at most once. With name null or
     * empty the sizes must match; with gns null this list must hold only that directory name.
     */
    public boolean match(
            final GeneralNames gns,
            final X509Name name) {
        final boolean[] use = new boolean[v.size()];

        int i;

        if (name == null || name.v.size() == 0) {
            if (gns == null) {
                return false;
            }
            if (v.size() != gns.v.size()) {
                return false;
            }
        } else if (gns == null) {
            if (v.size() != 1) {
                return false;
            }

            return name.equals(
                    ((GeneralName) v.get(0)).getDirectoryName());
        } else {
            if (v.size() != gns.v.size() + 1) {
                return false;
            }

            // Only the first entry whose directory name equals name is claimed.
            for (i = 0; i < v.size(); i++) {
                if (name.equals(
                        ((GeneralName) v.get(i)).getDirectoryName())) {
                    use[i] = true;
                    break;
                }
            }

            if (i == v.size()) {
                return false;
            }
        }

        // Each entry of gns claims one unclaimed equal entry here. Example: this {dir A, dNS x},
        // gns {dNS x}, name A: index 0 was claimed above, dNS x claims index 1, and the final loop
        // finds all claimed, giving true.
        for (int j = 0; j < gns.v.size(); j++) {
            for (i = 0; i < v.size(); i++) {
                if (!use[i]) {
                    if (v.get(i).equals(gns.v.get(j))) {
                        use[i] = true;
                        break;
                    }
                }
            }

            // i reaches v.size() only when the inner loop found no unclaimed match.
            if (i == v.size()) {
                return false;
            }
        }

        // An unclaimed entry means this list has a name the other side lacks.
        for (i = 0; i < v.size(); i++) {
            if (!use[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when any entry here encodes the same as gn; null gives false.
     */
    public boolean matchone(
            final GeneralName gn) {
        if (gn == null) {
            return false;
        }

        final GeneralName[] names = getNames();

        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(gn)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the two lists share at least one name.
     */
    public boolean matchone(
            final GeneralNames gns) {
        if (gns == null) {
            return false;
        }

        final GeneralName[] names = gns.getNames();

        for (int i = 0; i < names.length; i++) {
            if (matchone(names[i])) {
                return true;
            }
        }

        return false;
    }
}
