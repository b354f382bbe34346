/*
 * Holds a non-empty list of GeneralSubtree values decoded from a sequence; the parsed sequence is
 * kept and handed back by getDERObject, and getSubtree returns the elements in input order.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;

/**
 * The GeneralSubtrees object.
 * <pre>
 * GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree
 * </pre>
 */
public class GeneralSubtrees
        implements DEREncodable {
    private ASN1Sequence seq;
    /**
     * Every entry is a GeneralSubtree, which lets getSubtree cast without checks.
     */
    private ASN1EncodableVector v = new ASN1EncodableVector();

    /**
     * Rejects an empty sequence per SIZE (1..MAX); each element must already be a GeneralSubtree
     * or be a sequence decoded into one, and anything else throws.
     */
    public GeneralSubtrees(final ASN1Sequence seq) {
        if (seq.size() == 0) {
            throw new IllegalArgumentException("bad Sequence");
        }

        for (int i = 0; i < seq.size(); i++) {
            if (seq.getObjectAt(i) instanceof GeneralSubtree ||
                    seq.getObjectAt(i) instanceof ASN1Sequence) {
                if (seq.getObjectAt(i) instanceof ASN1Sequence) {
                    v.add(new GeneralSubtree((ASN1Sequence) seq.getObjectAt(i)));
                } else {
                    v.add(seq.getObjectAt(i));
                }
            } else {
                throw new IllegalArgumentException("bad Sequence");
            }
        }

        this.seq = seq;
    }

    public DERObject getDERObject() {
        if (seq == null) {
            seq = new DERSequence(v);
        }

        return seq;
    }

    public static GeneralSubtrees getInstance(
            final ASN1TaggedObject obj,
            final boolean explicit) {
        final ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

        return new GeneralSubtrees(seq);
    }

    /**
     * Returns a new array on each call, so replacing or reordering its slots does not change this
     * list.
     */
    public GeneralSubtree[] getSubtree() {
        final GeneralSubtree[] array = new GeneralSubtree[v.size()];

        for (int i = 0; i < v.size(); i++) {
            array[i] = (GeneralSubtree) v.get(i);
        }

        return array;
    }
}
