/*
 * Pairs a required set of certificate IDs with optional certificate policies and encodes them as a
 * one- or two-element sequence. A parsed instance keeps its input sequence, so encoding returns
 * exactly what was read.
 */
package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.x509.CertificatePolicies;

public class SigningCertificate implements DEREncodable {
    ESSCertIDs certs;
    /**
     * Optional; null when not supplied.
     */
    CertificatePolicies policies;
    private ASN1Sequence seq = null;

    /**
     * pPolicies may be null, and it is then left out of the encoding.
     */
    public SigningCertificate(ESSCertIDs pCerts, CertificatePolicies pPolicies)
    {
        if(pCerts == null)
            throw new IllegalArgumentException("null Object");
        certs = pCerts;
        policies = pPolicies;
    }
    /**
     * Takes one or two elements: the certificate IDs first, then optional policies. Each is either
     * already typed or parsed from a raw sequence.
     */
    public SigningCertificate (ASN1Sequence obj)
    {
        if(obj.size() != 1 && obj.size() != 2)
            throw new IllegalArgumentException("bad Sequence");
        if(!(obj.getObjectAt(0) instanceof ASN1Sequence) && !(obj.getObjectAt(0) instanceof
                ESSCertIDs))
            throw new IllegalArgumentException("bad Sequence");
        if(obj.getObjectAt(0) instanceof ASN1Sequence)
            certs = new ESSCertIDs((ASN1Sequence) obj.getObjectAt(0));
        else
            certs = (ESSCertIDs) obj.getObjectAt(0);
        if(obj.size() == 2)
        {
            if (!(obj.getObjectAt(1) instanceof ASN1Sequence)
                    && !(obj.getObjectAt(1) instanceof CertificatePolicies))
                throw new IllegalArgumentException("bad Sequence");
            if(obj.getObjectAt(1) instanceof ASN1Sequence)
                policies = new CertificatePolicies((ASN1Sequence) obj.getObjectAt(1));
            else
                policies = (CertificatePolicies) obj.getObjectAt(1);
        }
        // Storing the input makes getDERObject skip its rebuild for parsed instances.
        seq = obj;
    }
    public ESSCertIDs getCerts() {
        return certs;
    }
    public DERObject getDERObject() {
        if(seq == null)
        {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(certs);
            // Policies are dropped when null or empty, so an instance built with empty policies
            // encodes as a one-element sequence.
            if(policies != null && policies.size() != 0)
                v.add(policies);
            seq = new DERSequence(v);
        }
        return seq;
    }
    public static SigningCertificate getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return new SigningCertificate(ASN1Sequence.getInstance(obj, explicit));
    }
    public CertificatePolicies getPolicies() {
        return policies;
    }
}
