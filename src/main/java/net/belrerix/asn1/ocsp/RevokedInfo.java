/*
 * Parses revocation details: a required generalized time and an optional explicit [0] enumerated
 * reason, which becomes a CRLReason built from its integer value. getDERObject returns the stored
 * source sequence. When none is stored, it builds one from the time and, if present, the reason
 * wrapped in explicit tag 0.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DEREnumerated;
import net.belrerix.asn1.DERGeneralizedTime;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.CRLReason;

public class RevokedInfo implements DEREncodable
{
    private DERGeneralizedTime revocationTime;
    private CRLReason revocationReason;
    private ASN1Sequence seq = null;
    public RevokedInfo(ASN1Sequence seq)
    {
    // Only one or two elements are allowed: the time alone, or the time followed by the reason.
    if(seq.size()!=1 && seq.size()!=2)
    throw new IllegalArgumentException("bad Sequence");
        if(seq.getObjectAt(0) instanceof DERGeneralizedTime){
        revocationTime = (DERGeneralizedTime)seq.getObjectAt(0);
        }
    else
    throw new IllegalArgumentException("bad Sequence");
	if(seq.size()==2){
		if(!(seq.getObjectAt(1) instanceof ASN1TaggedObject) )
	    throw new IllegalArgumentException("bad Sequence");
	    ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(1);
    	// The reason must be context tag 0 in explicit form; implicit tagging or another number
    	// throws.
    	if((tagobj.getTagClass() != DERTags.TAGGED) 
        || (tagobj.getTagNo()!=0)
		|| !tagobj.isExplicit()){
			throw new IllegalArgumentException("bad Sequence");
	  	}
		DEREnumerated reason = DEREnumerated.getInstance(tagobj,true);
		// Only the integer value of the enumerated element is kept, so the CRLReason is built anew
		// from that number; for example, an enumerated 1 gives new CRLReason(1).
		revocationReason=new CRLReason(reason.getValue().intValue());
            }
        this.seq = seq;
    }
    public DERObject getDERObject()
    {
    if(seq==null){
    ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(revocationTime);
    if(revocationReason != null)
    v.add(new DERTaggedObject(true, 0, revocationReason));
    
    return seq=new DERSequence(v);
    }
    return seq;

    }
    public static RevokedInfo getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

        return new RevokedInfo(seq);
    }
    
    public CRLReason getRevocationReason() {
        return revocationReason;
    }
    
    public DERGeneralizedTime getRevocationTime() {
        return revocationTime;
    }
}
