package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;

/**
 * The policyMappings extension.
 * <pre>
 * PolicyMappings ::= SEQUENCE SIZE (1..MAX) OF SEQUENCE {
 *      issuerDomainPolicy      CertPolicyId,
 *      subjectDomainPolicy     CertPolicyId }
 * </pre>
 */
public class PolicyMappings implements DEREncodable {

    private ASN1Sequence seq;

    private ASN1EncodableVector mappings = new ASN1EncodableVector();

    /**
     * An empty sequence is rejected (SIZE 1..MAX). Elements must be PolicyMapping or a sequence
     * parsed into one.
     */
    public PolicyMappings(ASN1Sequence seq) {
        if (seq.size() == 0) {
            throw new IllegalArgumentException("bad Sequence");
        }

        for (int i = 0; i < seq.size(); i++) {
            if (seq.getObjectAt(i) instanceof PolicyMapping) {
                mappings.add(seq.getObjectAt(i));
            } else if (seq.getObjectAt(i) instanceof ASN1Sequence) {
                mappings.add(new PolicyMapping((ASN1Sequence) seq.getObjectAt(i)));
            } else {
                throw new IllegalArgumentException("bad Sequence");
            }
        }

        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    /**
     * A new array on every call, in sequence order.
     */
    public PolicyMapping[] getPolicyMapping() {
        PolicyMapping[] array = new PolicyMapping[mappings.size()];
        for (int i = 0; i < mappings.size(); i++) {
            array[i] = (PolicyMapping) mappings.get(i);
        }
        return array;
    }
}
