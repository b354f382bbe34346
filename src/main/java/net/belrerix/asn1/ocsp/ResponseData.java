/*
 * Parses the body of a response: an optional explicit [0] version, a responder identity, a
 * production time, the list of single responses and optional explicit [1] extensions. The
 * constructor walks the sequence with the counter pos and advances past each element it accepts,
 * so a missing version moves every later field one place left. The source sequence is kept and
 * returned by getDERObject. A new encoding is built only when none is stored, and it leaves out a
 * version of 0.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERGeneralizedTime;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.X509Extensions;

public class ResponseData
implements DEREncodable
{
    private DERInteger version;
    private ResponderID responderID;
    private DERGeneralizedTime producedAt;
    private Responses responses;
    private X509Extensions responseExtensions;
    private ASN1Sequence seq = null;
    
		public ResponseData(ASN1Sequence seq) 
		{
			// Version starts at 0 so that getVersion reports 0 when the sequence carries no [0]
			// element.
			this.version = new DERInteger(0);
			// Three to five elements cover the required responder, time and responses plus the
			// optional version and extensions.
			if(seq.size()<3 || seq.size()>5){
			throw new IllegalArgumentException("bad Sequence");
			}
			this.seq = seq;
			int pos=0;
			if(seq.getObjectAt(pos) instanceof ASN1TaggedObject)
			{
				ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(pos);
				// A leading tagged element must be explicit whatever its number. Only tag 0 is
				// taken as the version; any other number stays at pos for the responder check
				// below.
				if((tagobj.getTagClass() != DERTags.TAGGED) 
				|| !tagobj.isExplicit()){
					throw new IllegalArgumentException("bad Sequence");
				}
				if((tagobj.getTagNo()==0)){
					this.version =DERInteger.getInstance(tagobj,true);
					pos++;
				}
			}
			
			// Example: in a three-element sequence the version is absent, so pos stays 0 and the
			// responder is read from element 0.
			if(seq.getObjectAt(pos) instanceof ResponderID){
			this.responderID = (ResponderID)seq.getObjectAt(pos);
			pos++;
			}
			else if(seq.getObjectAt(pos) instanceof ASN1TaggedObject)
			{
				ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(pos);
				if((tagobj.getTagClass() != DERTags.TAGGED) 
				|| !tagobj.isExplicit()){
					throw new IllegalArgumentException("bad Sequence");
				}
				this.responderID = new ResponderID(tagobj);
				pos++;
			}
			else
			{
				throw new IllegalArgumentException("bad Sequence");
			}
			

	if(seq.getObjectAt(pos) instanceof DERGeneralizedTime)
	{
	this.producedAt = (DERGeneralizedTime)seq.getObjectAt(pos);
	pos++;
	// A sequence that ends right after the time has no responses and is rejected here, before
	// getObjectAt could run past the end.
	if(pos==seq.size()){
	throw new IllegalArgumentException("bad Sequence");
	}
	if(seq.getObjectAt(pos) instanceof Responses)
				{
	this.responses = (Responses)seq.getObjectAt(pos);
	pos++;
	}
		else if(seq.getObjectAt(pos) instanceof ASN1Sequence)
		{
	this.responses = new Responses((ASN1Sequence)seq.getObjectAt(pos));
	pos++;
	}
		else
		{
	throw new IllegalArgumentException("bad Sequence");
	}
	// With no extensions, parsing ends here; for example, four elements that include a version
	// finish at pos 4.
	if(pos==seq.size()){
	return;
	}
	// Only one element may remain and it must be the extensions, so any further trailing element
	// fails.
	if((pos+1)!=seq.size())
	{
	throw new IllegalArgumentException("bad Sequence");
	}
	if(seq.getObjectAt(pos) instanceof X509Extensions)
		{
	this.responseExtensions = (X509Extensions)seq.getObjectAt(pos);
	}
	else if(seq.getObjectAt(pos) instanceof ASN1TaggedObject)
	{
		ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(pos);
		// Extensions must carry explicit tag 1, which keeps them apart from the tag 0 used for the
		// version.
		if((tagobj.getTagClass() != DERTags.TAGGED) 
		|| !tagobj.isExplicit()
		|| (tagobj.getTagNo()!=1)){
			throw new IllegalArgumentException("bad Sequence");
		}
		this.responseExtensions =X509Extensions.getInstance(tagobj,true);
	}
	else
	{
	throw new IllegalArgumentException("bad Sequence");
	}
	}
	else
	{
		throw new IllegalArgumentException("bad Sequence");
	}
    }
	
    
     public DERObject getDERObject()
    {
      if(seq==null){
         ASN1EncodableVector v = new ASN1EncodableVector();
      // A version of 0 is left out so the rebuilt encoding matches one that omitted the optional
      // field.
      if(version !=null && version.getValue().intValue()!=0){
         v.add(new DERTaggedObject(true,0,version));
	}
       v.add(responderID);
         v.add(producedAt);
       v.add(responses);
       if(responseExtensions != null)
		   v.add(new DERTaggedObject(true,1,responseExtensions));
       return seq=new DERSequence(v);
    }
    return seq;
    }
    
    public X509Extensions getExtensions() {
        return responseExtensions;
    }

	public static ResponseData getInstance(ASN1TaggedObject obj, boolean explicit)
	{
		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

		return new ResponseData(seq);
	}
    
    public DERGeneralizedTime getProducedAt() {
        return producedAt;
    }
    
    public ResponderID getResponderID() {
        return responderID;
    }
    
    public Responses getResponses() {
        return responses;
    }

    public DERInteger getVersion() {
		// A null version is reported as 0, the same default the constructor and getDERObject use.
		if(version==null)
			return new DERInteger(0);
        return version;
    }

}
