package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;

/**
 * One policy qualifier: its OID and the qualifier, kept undecoded (an IA5String for CPS, a
 * UserNotice sequence for unotice).
 * <pre>
 * PolicyQualifierInfo ::= SEQUENCE {
 *      policyQualifierId  PolicyQualifierId,
 *      qualifier          ANY DEFINED BY policyQualifierId }
 * </pre>
 */
public class PolicyQualifierInfo implements DEREncodable {

    private ASN1Sequence seq;

    private DERObjectIdentifier policyQualifierId;

    private DEREncodable qualifier;

    public PolicyQualifierInfo(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("bad Sequence");
        }
        if (!(seq.getObjectAt(0) instanceof DERObjectIdentifier)) {
            throw new IllegalArgumentException("bad Sequence");
        }

        policyQualifierId = (DERObjectIdentifier) seq.getObjectAt(0);
        qualifier = seq.getObjectAt(1);
        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    public DERObjectIdentifier getPolicyQualifierId() {
        return policyQualifierId;
    }

    public DEREncodable getQualifier() {
        return qualifier;
    }
}
