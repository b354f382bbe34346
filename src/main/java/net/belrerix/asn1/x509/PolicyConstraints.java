package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;

/**
 * The policyConstraints extension.
 * <pre>
 * PolicyConstraints ::= SEQUENCE {
 *      requireExplicitPolicy   [0]     SkipCerts OPTIONAL,
 *      inhibitPolicyMapping    [1]     SkipCerts OPTIONAL }
 *
 * SkipCerts ::= INTEGER (0..MAX)
 * </pre>
 */
public class PolicyConstraints implements DEREncodable {

    private ASN1Sequence seq;

    private DERInteger requireExplicitPolicy = null;

    private DERInteger inhibitPolicyMapping = null;

    /**
     * Accepts up to two context-specific (128) fields in tag order: [0], then [1], both implicit.
     * The range of the integers is left to the caller.
     */
    public PolicyConstraints(ASN1Sequence seq) {
        if (seq.size() > 2) {
            throw new IllegalArgumentException("bad Sequence");
        }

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
            if (tagNo == 0) {
                requireExplicitPolicy = DERInteger.getInstance(tagObj, false);
            } else {
                inhibitPolicyMapping = DERInteger.getInstance(tagObj, false);
            }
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
    public DERInteger getInhibitPolicyMapping() {
        return inhibitPolicyMapping;
    }

    /**
     * Null when absent.
     */
    public DERInteger getRequireExplicitPolicy() {
        return requireExplicitPolicy;
    }
}
