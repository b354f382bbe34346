/*
 * Parses a two-element sequence made of a response type identifier and an octet string holding the
 * encoded response. It keeps the source sequence, so getDERObject returns it as it is. getInstance
 * first turns a tagged object into a sequence through ASN1Sequence.getInstance and then parses it.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;

public class ResponseBytes implements DEREncodable
{
		DERObjectIdentifier responseType;
		ASN1OctetString response;
    private ASN1Sequence seq = null;

	public ResponseBytes(ASN1Sequence seq)
	{
	// Exactly two elements in a fixed order are required; each position is checked for its type,
	// and any mismatch throws.
	if(seq.size()!=2)
	{
		throw new IllegalArgumentException("bad Sequence");
	}
	if(seq.getObjectAt(0) instanceof DERObjectIdentifier){
		responseType = (DERObjectIdentifier)seq.getObjectAt(0);
	}
	else
	{
		throw new IllegalArgumentException("bad Sequence");
	}

	if(seq.getObjectAt(1) instanceof ASN1OctetString){
		response = (ASN1OctetString)seq.getObjectAt(1);
		}
	else
	{
		throw new IllegalArgumentException("bad Sequence");
	}
    this.seq = seq;
	}

	public DERObject getDERObject(){
         // The sequence is rebuilt from the two fields only when none was stored.
         if(seq==null){
         ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(responseType);
	v.add(response);
      return seq=new DERSequence(v);
    }
			
		 return seq;
	}

	public static ResponseBytes getInstance(ASN1TaggedObject obj, boolean explicit)
	{
		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

		return new ResponseBytes(seq);
	}

	public ASN1OctetString getResponse() {
		return response;
	}

	public DERObjectIdentifier getResponseType() {
		return responseType;
	}

}
