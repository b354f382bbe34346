/*
 * Decodes a name-constraints subtree: a base GeneralName followed by up to two context-tagged
 * integers, [0] minimum and [1] maximum, in that order. The parsed sequence is kept and returned
 * by getDERObject, and getMin falls back to zero when no minimum is held.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;

/**
 * The GeneralSubtree object.
 * <pre>
 * GeneralSubtree ::= SEQUENCE {
 *       base                    GeneralName,
 *       minimum         [0]     DEFAULT 0,
 *       maximum         [1]     OPTIONAL
 *   }
 * </pre>
 */
public class GeneralSubtree
        implements DEREncodable {
    private ASN1Sequence seq = null;
    private GeneralName base;
    /**
     * Starts at 0, the DEFAULT, and is replaced only when a [0] element is present.
     */
    private DERInteger minimum = new DERInteger(0);
    /**
     * Null when no [1] element is present.
     */
    private DERInteger maximum;

    /**
     * Accepts one to three elements; the base may be a GeneralName or a tagged object decoded as
     * one. The second element is read as [0] minimum or [1] maximum, and a maximum there must be
     * last, so {base, [1] 5} and {base, [0] 1, [1] 5} parse while {base, [1] 5, [0] 1} throws.
     */
    public GeneralSubtree(ASN1Sequence seq) {
        if (seq.size() != 1 &&
                seq.size() != 2 &&
                seq.size() != 3) {
            throw new IllegalArgumentException("bad Sequence");
        }

        this.seq = seq;

        if (seq.getObjectAt(0) instanceof GeneralName) {
            base = (GeneralName) seq.getObjectAt(0);
        } else if (seq.getObjectAt(0) instanceof ASN1TaggedObject) {
            base = new GeneralName((ASN1TaggedObject) seq.getObjectAt(0));
        } else {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (seq.size() == 1) {
            return;
        }

        if (seq.getObjectAt(1) instanceof ASN1TaggedObject) {
            final ASN1TaggedObject tagobj =
                    (ASN1TaggedObject) seq.getObjectAt(1);

            // Only context-specific tags are valid here.
            if (tagobj.getTagClass() != DERTags.TAGGED) {
                throw new IllegalArgumentException("bad Sequence");
            }

            if (tagobj.getTagNo() == 0) {
                // Both integers are implicitly tagged, so they are read from the tagged object
                // itself.
                minimum = DERInteger.getInstance(tagobj, false);
            } else if (tagobj.getTagNo() == 1) {
                maximum = DERInteger.getInstance(tagobj, false);

                if (seq.size() == 3) {
                    throw new IllegalArgumentException("bad Sequence");
                }
            }
        } else {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (seq.size() == 2) {
            return;
        }

        if (seq.getObjectAt(2) instanceof ASN1TaggedObject) {
            final ASN1TaggedObject tagobj =
                    (ASN1TaggedObject) seq.getObjectAt(2);
            if ((tagobj.getTagClass() != DERTags.TAGGED) ||
                    (tagobj.getTagNo() != 1)) {
                throw new IllegalArgumentException("bad Sequence");
            }

            maximum = DERInteger.getInstance(tagobj, false);
        } else {
            throw new IllegalArgumentException("bad Sequence");
        }
    }

    public GeneralName getBase() {
        return base;
    }

    /**
     * When no sequence is held, builds one, leaving minimum out when it is zero because the
     * DEFAULT supplies that value.
     */
    public DERObject getDERObject() {
        if (seq == null) {
            seq = new DERSequence();

            seq.add(base);

            if (minimum != null &&
                    minimum.getValue().signum() != 0) {
                seq.add(new DERTaggedObject(false, 0, minimum));
            }

            if (maximum != null) {
                seq.add(new DERTaggedObject(false, 1, maximum));
            }
        }

        return seq;
    }

    public static GeneralSubtree getInstance(
            final ASN1TaggedObject obj,
            final boolean explicit) {
        final ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

        return new GeneralSubtree(seq);
    }

    public DERInteger getMax() {
        return maximum;
    }

    /**
     * Returns zero when minimum is null, matching the DEFAULT 0.
     */
    public DERInteger getMin() {
        if (minimum == null) {
            return new DERInteger(0);
        } else {
            return minimum;
        }
    }
}
