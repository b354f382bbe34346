package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;

/**
 * One policy of a certificatePolicies extension.
 * <pre>
 * PolicyInformation ::= SEQUENCE {
 *      policyIdentifier   CertPolicyId,
 *      policyQualifiers   SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo OPTIONAL }
 * </pre>
 */
public class PolicyInformation implements DEREncodable {

    private ASN1Sequence seq;

    private DERObjectIdentifier policyIdentifier;

    private PolicyQualifiers policyQualifiers = null;

    /**
     * One or two elements: the policy OID, then the qualifiers, decoded or as a raw sequence.
     */
    public PolicyInformation(ASN1Sequence seq) {
        if (seq.size() != 1 && seq.size() != 2) {
            throw new IllegalArgumentException("bad Sequence");
        }
        if (!(seq.getObjectAt(0) instanceof DERObjectIdentifier)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        policyIdentifier = (DERObjectIdentifier) seq.getObjectAt(0);

        if (seq.size() == 2) {
            if (seq.getObjectAt(1) instanceof PolicyQualifiers) {
                policyQualifiers = (PolicyQualifiers) seq.getObjectAt(1);
            } else if (seq.getObjectAt(1) instanceof ASN1Sequence) {
                policyQualifiers = new PolicyQualifiers((ASN1Sequence) seq.getObjectAt(1));
            } else {
                throw new IllegalArgumentException("bad Sequence");
            }
        }

        this.seq = seq;
    }

    public DERObjectIdentifier getCertPolicyId() {
        return policyIdentifier;
    }

    public DERObject getDERObject() {
        return seq;
    }

    /**
     * Null when the policy has no qualifiers.
     */
    public PolicyQualifiers getPolicyQualifiers() {
        return policyQualifiers;
    }
}
