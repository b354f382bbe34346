package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.x509.X509CertificateStructure;

/**
 * Sequence of certificates carried with a signature.
 */
public class Certificates
implements DEREncodable{
    ASN1EncodableVector certs = new ASN1EncodableVector();
    private ASN1Sequence seq = null;
    public Certificates(ASN1Sequence seq)
    {
    // Kept so getDERObject returns the received sequence instead of re-encoding certs.
    this.seq = seq;
    for(int i=0; i<seq.size(); i++){
    // Certificates already built are reused; raw sequences are parsed.
    if(seq.getObjectAt(i) instanceof X509CertificateStructure)
    certs.add(seq.getObjectAt(i));
    else if(seq.getObjectAt(i) instanceof ASN1Sequence)
    certs.add(new X509CertificateStructure((ASN1Sequence)seq.getObjectAt(i)));
    else
    throw new IllegalArgumentException("bad Sequence");
    }
    }

    public DERObject getDERObject()
    {
    return seq;
    }

    public static Certificates getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

        return new Certificates(seq);
    }

    /**
     * Returns a new array on each call, in the order of the sequence.
     */
    public X509CertificateStructure[] getCert()
    {
    X509CertificateStructure[] certarray = new X509CertificateStructure[certs.size()];
	    for(int i=0; i<certs.size(); i++){
	       certarray[i] = (X509CertificateStructure)certs.get(i);
	    }
	return certarray;
    }
}
