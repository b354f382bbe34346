/*
 * Parses a sequence of policy entries into PolicyInformation objects, converting raw sequences and
 * keeping ready ones. An empty sequence is accepted and leaves the list empty. The input sequence
 * is stored and returned as the encoding.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;

public class CertificatePolicies implements DEREncodable {
    static final DERObjectIdentifier        anyPolicy = new DERObjectIdentifier("2.5.29.32.0");

    /**
     * Every element is a PolicyInformation, which getPolicyInformation relies on when it casts.
     */
    ASN1EncodableVector     policies = new ASN1EncodableVector();

    private ASN1Sequence        seq = null;


    public CertificatePolicies(ASN1Sequence _seq) {
        seq = _seq;
        if (_seq.size() == 0) {
            // Stops before the loop; size() then reports zero and getPolicyInformation returns an
            // empty array.
            return;
        }

        for (int i = 0; i < _seq.size(); i++) {
            if (!(_seq.getObjectAt(i) instanceof ASN1Sequence) && !(_seq.getObjectAt(i) instanceof PolicyInformation)) {
                throw new IllegalArgumentException("bad Sequence");
            }
            if (_seq.getObjectAt(i) instanceof PolicyInformation) policies.add(_seq.getObjectAt(i));
            else policies.add(new PolicyInformation((ASN1Sequence) _seq.getObjectAt(i)));
        }
    }


    public DERObject getDERObject() {
        // The constructor always stores the input, so this branch is not taken for parsed objects.
        if (seq == null) {
            seq = new DERSequence(policies);
        }
        return seq;
    }


    public static CertificatePolicies getInstance(ASN1TaggedObject obj, boolean explicit) {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);
        return new CertificatePolicies(seq);
    }


    public PolicyInformation[] getPolicyInformation() {
        PolicyInformation[] infos = new PolicyInformation[policies.size()];

        for (int i = 0; i < policies.size(); i++) {
            infos[i] = (PolicyInformation) policies.get(i);
        }

        return infos;
    }


    public int size() {
        return policies.size();
    }
}
