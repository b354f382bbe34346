/*
 * Parses a signature block: an algorithm identifier, a bit string with the signature value and an
 * optional explicit [0] certificate list. The constructor stores the source sequence first and
 * then checks the elements in order, so getDERObject returns that sequence. Only when none is
 * stored does it rebuild one from the fields, tagging the certificates with explicit 0.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

public class Signature
implements DEREncodable{
    AlgorithmIdentifier signatureAlgorithm;
    ASN1BitString signature;
    Certificates certs;
    private ASN1Sequence seq = null;
    public Signature(ASN1Sequence seq)
    {
    this.seq = seq;
    // Two elements mean there are no certificates; three mean the certificates come last.
    if(seq.size()!=2 && seq.size()!=3)
    throw new IllegalArgumentException("bad Sequence");
    // The algorithm may arrive as an AlgorithmIdentifier or as a raw sequence that is parsed into
    // one.
    if(seq.getObjectAt(0) instanceof AlgorithmIdentifier){
        signatureAlgorithm = (AlgorithmIdentifier)seq.getObjectAt(0);
        }
    else if(seq.getObjectAt(0) instanceof ASN1Sequence)
	signatureAlgorithm = new AlgorithmIdentifier((ASN1Sequence)seq.getObjectAt(0));
    else
    throw new IllegalArgumentException("bad Sequence");
    
	if(seq.getObjectAt(1) instanceof ASN1BitString){
        signature = (ASN1BitString)seq.getObjectAt(1);
		// The certificate element is examined only after the bit string has matched, so a wrong
		// second element throws before the third is looked at.
		if(seq.size()==3){
			if(!(seq.getObjectAt(2) instanceof ASN1TaggedObject) )
    	    throw new IllegalArgumentException("bad Sequence");
    		ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(2);
    		// The certificates must be context tag 0 and explicit; Certificates.getInstance then
    		// reads the inner content as explicitly tagged.
    		if((tagobj.getTagClass() != DERTags.TAGGED) 
    		|| (tagobj.getTagNo()!=0)
    		|| !tagobj.isExplicit()){
    	    		throw new IllegalArgumentException("bad Sequence");
    		}
    	    certs=Certificates.getInstance(tagobj,true);
    	}
    }
    else
    throw new IllegalArgumentException("bad Sequence");
}
    
    public Certificates getCerts() {
        return certs;
    }
    
    public DERObject getDERObject()
    {
    if(seq==null){
        ASN1EncodableVector v = new ASN1EncodableVector();
	 v.add(signatureAlgorithm);
	v.add(signature);
	// Certs are left out when null, so a signature rebuilt without certificates stays at two
	// elements.
	if(certs != null)
		v.add(new DERTaggedObject(true, 0, certs));
	return seq=new DERSequence(v);
    }
    return seq;
    }
    
    public static Signature getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

        return new Signature(seq);
    }
    
    public ASN1BitString getSignature() {
        return signature;
    }
    
    public AlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }
}
