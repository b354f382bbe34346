package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DEREnumerated;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;

/**
 * Response status with the response bytes in an optional explicit [0].
 */
public class OCSPResponse implements DEREncodable
{
    private DEREnumerated responseStatus;
    private ResponseBytes responseBytes;
    private ASN1Sequence seq = null;

    public OCSPResponse(ASN1Sequence seq)
    {
	if(seq.size()!=1 && seq.size()!=2)
	    throw new IllegalArgumentException("bad Sequence");
	if(seq.getObjectAt(0) instanceof DEREnumerated)
	    responseStatus = (DEREnumerated)seq.getObjectAt(0);
	else
	    throw new IllegalArgumentException("bad Sequence");
	if(seq.size()==2){
	    if(!(seq.getObjectAt(1) instanceof ASN1TaggedObject))
		throw new IllegalArgumentException("bad Sequence");
	    ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(1);
	    // The response bytes must be an explicit [0] in the context-specific class (128).
	    if((tagobj.getTagClass() != DERTags.TAGGED)
	    || (tagobj.getTagNo()!=0)
	    || !tagobj.isExplicit())
		throw new IllegalArgumentException("bad Sequence");
	    responseBytes = ResponseBytes.getInstance(tagobj,true);
	}
	// Kept so getDERObject returns the received sequence unchanged.
	this.seq = seq;
    }

    public DERObject getDERObject()
    {
	return seq;
    }

    /**
     * Null when the response carries no response bytes.
     */
    public ResponseBytes getResponseBytes() {
	return responseBytes;
    }

    public DEREnumerated getResponseStatus() {
	return responseStatus;
    }
}
