package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;

/**
 * The policyQualifiers field of a PolicyInformation.
 * <pre>
 * policyQualifiers   SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo
 * </pre>
 */
public class PolicyQualifiers implements DEREncodable {

    private ASN1Sequence seq;

    private ASN1EncodableVector infos = new ASN1EncodableVector();

    /**
     * An empty sequence is rejected (SIZE 1..MAX). Elements must be PolicyQualifierInfo or a
     * sequence parsed into one.
     */
    public PolicyQualifiers(ASN1Sequence seq) {
        if (seq.size() == 0) {
            throw new IllegalArgumentException("bad Sequence");
        }

        for (int i = 0; i < seq.size(); i++) {
            if (seq.getObjectAt(i) instanceof PolicyQualifierInfo) {
                infos.add(seq.getObjectAt(i));
            } else if (seq.getObjectAt(i) instanceof ASN1Sequence) {
                infos.add(new PolicyQualifierInfo((ASN1Sequence) seq.getObjectAt(i)));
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
    public PolicyQualifierInfo[] getPolicyQualifierInfo() {
        PolicyQualifierInfo[] array = new PolicyQualifierInfo[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            array[i] = (PolicyQualifierInfo) infos.get(i);
        }
        return array;
    }
}
