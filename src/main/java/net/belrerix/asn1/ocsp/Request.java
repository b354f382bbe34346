/*
 * Parses and re-encodes a single request entry: a sequence holding a CertID and an optional
 * explicit [0] extensions block. The constructor checks the shape and stores the parts in fields.
 * getDERObject builds a DER sequence from those fields on its first call and caches it, so later
 * calls return that same object.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.X509Extensions;

public class Request implements DEREncodable 
{
	CertID reqCert;
	X509Extensions singleRequestExtensions;
	private ASN1Sequence seq;
	public Request(ASN1Sequence seq)
	{
		// Only one or two elements are accepted: the CertID, optionally followed by the
		// extensions.
		if(seq.size()!=1 && seq.size()!=2)
			throw new IllegalArgumentException("bad Sequence");
		// The first element may already be a CertID object, or a raw sequence that is parsed into
		// one.
		if(seq.getObjectAt(0) instanceof CertID){
			this.reqCert = (CertID)seq.getObjectAt(0);
			}
		else if(seq.getObjectAt(0) instanceof ASN1Sequence)
			this.reqCert = new CertID((ASN1Sequence)seq.getObjectAt(0));
		else
			throw new IllegalArgumentException("bad Sequence");
			
			if(seq.size()==2){
				if(!(seq.getObjectAt(1) instanceof ASN1TaggedObject) )
					throw new IllegalArgumentException("bad Sequence");
				ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(1);
				// The second element must be context tag [0] in explicit form; another tag number
				// or implicit tagging is rejected.
				if((tagobj.getTagClass() != DERTags.TAGGED) 
				|| (tagobj.getTagNo()!=0)
				|| !tagobj.isExplicit()){
					throw new IllegalArgumentException("bad Sequence");
				}
					singleRequestExtensions = X509Extensions.getInstance(tagobj,true);
						}
			}

	public DERObject getDERObject() 
	{
		  if(seq==null){
		         ASN1EncodableVector v = new ASN1EncodableVector();
			 v.add(reqCert);
			// The extensions wrapper is added only when extensions exist, so a request read from
			// one element re-encodes to one element.
			if(singleRequestExtensions != null)
		         v.add(new DERTaggedObject(true,0,singleRequestExtensions));
		         return seq=new DERSequence(v);
		}
		return seq;			
	}
	public CertID getReqCert() {
		return reqCert;
	}

	public X509Extensions getSingleRequestExtensions() {
		return singleRequestExtensions;
	}
}
