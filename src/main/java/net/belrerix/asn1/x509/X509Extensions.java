package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;

/**
 * The extensions of a certificate, CRL, CRL entry or OCSP message, in encoded order.
 * <pre>
 * Extensions ::= SEQUENCE SIZE (1..MAX) OF Extension
 * </pre>
 */
public class X509Extensions implements DEREncodable {

    /** subjectKeyIdentifier */
    public static final DERObjectIdentifier SubjectKeyIdentifier = new DERObjectIdentifier("2.5.29.14");

    /** keyUsage */
    public static final DERObjectIdentifier KeyUsage = new DERObjectIdentifier("2.5.29.15");

    /** subjectAltName */
    public static final DERObjectIdentifier SubjectAlternativeName = new DERObjectIdentifier("2.5.29.17");

    /** issuerAltName */
    public static final DERObjectIdentifier IssuerAlternativeName = new DERObjectIdentifier("2.5.29.18");

    /** basicConstraints */
    public static final DERObjectIdentifier BasicConstraints = new DERObjectIdentifier("2.5.29.19");

    /** cRLNumber */
    public static final DERObjectIdentifier CRLNumber = new DERObjectIdentifier("2.5.29.20");

    /** reasonCode (CRL entry) */
    public static final DERObjectIdentifier ReasonCode = new DERObjectIdentifier("2.5.29.21");

    /** holdInstructionCode (CRL entry) */
    public static final DERObjectIdentifier InstructionCode = new DERObjectIdentifier("2.5.29.23");

    /** invalidityDate (CRL entry) */
    public static final DERObjectIdentifier InvalidityDate = new DERObjectIdentifier("2.5.29.24");

    /** deltaCRLIndicator */
    public static final DERObjectIdentifier DeltaCRLIndicator = new DERObjectIdentifier("2.5.29.27");

    /** issuingDistributionPoint */
    public static final DERObjectIdentifier IssuingDistributionPoint = new DERObjectIdentifier("2.5.29.28");

    /** certificateIssuer (CRL entry) */
    public static final DERObjectIdentifier CertificateIssuer = new DERObjectIdentifier("2.5.29.29");

    /** cRLDistributionPoints */
    public static final DERObjectIdentifier CRLDistributionPoints = new DERObjectIdentifier("2.5.29.31");

    /** authorityKeyIdentifier */
    public static final DERObjectIdentifier AuthorityKeyIdentifier = new DERObjectIdentifier("2.5.29.35");

    /** extKeyUsage */
    public static final DERObjectIdentifier ExtendedKeyUsage = new DERObjectIdentifier("2.5.29.37");

    /** freshestCRL */
    public static final DERObjectIdentifier FreshestCRL = new DERObjectIdentifier("2.5.29.46");

    /** authorityInfoAccess */
    public static final DERObjectIdentifier AuthorityInformationAccess = new DERObjectIdentifier("1.3.6.1.5.5.7.1.1");

    /**
     * Holds X509Extension objects only, in the order of the sequence.
     */
    ASN1EncodableVector extensions = new ASN1EncodableVector();

    private ASN1Sequence seq = null;

    /**
     * Each element must be an X509Extension or a sequence, which is parsed into one. An empty
     * sequence is accepted (secuInter.Extensions builds one from an empty list).
     */
    public X509Extensions(ASN1Sequence seq) {
        for (int i = 0; i < seq.size(); i++) {
            if (seq.getObjectAt(i) instanceof X509Extension) {
                extensions.add(seq.getObjectAt(i));
            } else if (seq.getObjectAt(i) instanceof ASN1Sequence) {
                extensions.add(new X509Extension((ASN1Sequence) seq.getObjectAt(i)));
            } else {
                throw new IllegalArgumentException("bad Sequence");
            }
        }
        this.seq = seq;
    }

    public DERObject getDERObject() {
        if (seq == null) {
            seq = new DERSequence(extensions);
        }
        return seq;
    }

    /**
     * Returns the first extension with the given identifier, or null when there is none.
     */
    public X509Extension getExtension(DERObjectIdentifier oid) {
        for (int i = 0; i < extensions.size(); i++) {
            X509Extension ext = (X509Extension) extensions.get(i);
            if (ext.getExtId().equals(oid)) {
                return ext;
            }
        }
        return null;
    }

    /**
     * The live vector of X509Extension objects.
     */
    public ASN1EncodableVector getExtensions() {
        return extensions;
    }

    public static X509Extensions getInstance(ASN1TaggedObject obj, boolean explicit) {
        return new X509Extensions(ASN1Sequence.getInstance(obj, explicit));
    }
}
