/*
 * Holds one issuer-to-subject policy pair taken from a two-element sequence. Both elements must be
 * object identifiers that are already decoded. The sequence itself is kept as the encoding.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;

/**
 * One pair of a policy mapping.
 * <pre>
 * SEQUENCE {
 *      issuerDomainPolicy      CertPolicyId,
 *      subjectDomainPolicy     CertPolicyId }
 * </pre>
 */
public class PolicyMapping implements DEREncodable {

    private ASN1Sequence seq;

    private DERObjectIdentifier issuerDomainPolicy;

    private DERObjectIdentifier subjectDomainPolicy;

    public PolicyMapping(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("bad Sequence");
        }
        // No raw sequence is converted here; either element not already a DERObjectIdentifier
        // fails the whole sequence.
        if (!(seq.getObjectAt(0) instanceof DERObjectIdentifier)
                || !(seq.getObjectAt(1) instanceof DERObjectIdentifier)) {
            throw new IllegalArgumentException("bad Sequence");
        }

        // Position fixes the role: the first OID is the issuer-domain policy, the second the
        // subject-domain policy.
        issuerDomainPolicy = (DERObjectIdentifier) seq.getObjectAt(0);
        subjectDomainPolicy = (DERObjectIdentifier) seq.getObjectAt(1);
        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    public DERObjectIdentifier getIssuerDomainPolicy() {
        return issuerDomainPolicy;
    }

    public DERObjectIdentifier getSubjectDomainPolicy() {
        return subjectDomainPolicy;
    }
}
