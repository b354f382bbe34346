package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;

/**
 * The request body with an optional signature in an explicit [0].
 */
public class OCSPRequest implements DEREncodable
{
    private TBSRequest tbsRequest;
    private Signature optionalSignature;
    private ASN1Sequence seq = null;

    public OCSPRequest(ASN1Sequence seq)
    {
	if(seq.size()!=1 && seq.size()!=2)
	    throw new IllegalArgumentException("bad Sequence");
	if(seq.getObjectAt(0) instanceof TBSRequest)
	    tbsRequest = (TBSRequest)seq.getObjectAt(0);
	else if(seq.getObjectAt(0) instanceof ASN1Sequence)
	    tbsRequest = new TBSRequest((ASN1Sequence)seq.getObjectAt(0));
	else
	    throw new IllegalArgumentException("bad Sequence");
	if(seq.size()==2){
	    if(!(seq.getObjectAt(1) instanceof ASN1TaggedObject))
		throw new IllegalArgumentException("bad Sequence");
	    ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(1);
	    // The signature must be an explicit [0] in the context-specific class (128).
	    if((tagobj.getTagClass() != DERTags.TAGGED)
	    || (tagobj.getTagNo()!=0)
	    || !tagobj.isExplicit())
		throw new IllegalArgumentException("bad Sequence");
	    optionalSignature = Signature.getInstance(tagobj,true);
	}
	// Kept so getDERObject returns the received sequence unchanged.
	this.seq = seq;
    }

    public DERObject getDERObject()
    {
	return seq;
    }

    /**
     * Null for an unsigned request.
     */
    public Signature getOptionalSignature() {
	return optionalSignature;
    }

    public TBSRequest getTbsRequest() {
	return tbsRequest;
    }
}
