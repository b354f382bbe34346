/*
 * Reads a nameConstraints sequence of at most two tagged fields into optional permitted and
 * excluded subtree lists. Anything out of class, range or order throws IllegalArgumentException.
 * The original sequence is kept as the encoding. A list that is absent stays null, so an empty
 * sequence yields two nulls.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;

/**
 * The nameConstraints extension.
 * <pre>
 * NameConstraints ::= SEQUENCE {
 *      permittedSubtrees       [0]     GeneralSubtrees OPTIONAL,
 *      excludedSubtrees        [1]     GeneralSubtrees OPTIONAL }
 * </pre>
 */
public class NameConstraints implements DEREncodable {

    private ASN1Sequence seq;

    private GeneralSubtrees permitted = null;

    private GeneralSubtrees excluded = null;

    /**
     * Accepts up to two context-specific (128) fields in tag order: [0] permitted, then [1]
     * excluded, both implicit.
     */
    public NameConstraints(ASN1Sequence seq) {
        if (seq.size() > 2) {
            throw new IllegalArgumentException("bad Sequence");
        }

        // Starting at -1 allows [0] first. [1] alone is accepted, but [1] followed by [0], or [0]
        // twice, fails the tagNo <= lastTag test.
        int lastTag = -1;
        for (int i = 0; i < seq.size(); i++) {
            if (!(seq.getObjectAt(i) instanceof ASN1TaggedObject)) {
                throw new IllegalArgumentException("bad Sequence");
            }
            ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt(i);
            int tagNo = tagObj.getTagNo();
            if (tagObj.getTagClass() != DERTags.TAGGED || tagNo <= lastTag || tagNo > 1) {
                throw new IllegalArgumentException("bad Sequence");
            }
            // After the range check only 0 and 1 remain, so the else branch always means [1].
            if (tagNo == 0) {
                permitted = GeneralSubtrees.getInstance(tagObj, false);
            } else {
                excluded = GeneralSubtrees.getInstance(tagObj, false);
            }
            // Updated after each element, so the next tag must be strictly larger.
            lastTag = tagNo;
        }

        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    /**
     * Null when absent.
     */
    public GeneralSubtrees getExcludedSubtrees() {
        return excluded;
    }

    /**
     * Null when absent.
     */
    public GeneralSubtrees getPermittedSubtrees() {
        return permitted;
    }
}
