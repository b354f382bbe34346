/*
 * Holds an ordered list of Request entries parsed from a sequence and hands them out as an array.
 * The constructor keeps the source sequence, so getDERObject returns that sequence rather than
 * re-encoding reqs.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;

public class Requests
implements DEREncodable{
    ASN1EncodableVector reqs = new ASN1EncodableVector();
    private ASN1Sequence seq = null;
    public Requests(ASN1Sequence seq)
    {
    this.seq = seq;
    // An empty sequence yields zero requests, so size is 0 and getRequest gives an empty array.
    if(seq.size()==0)
    return;
    for(int i=0; i<seq.size(); i++){
    // Each element must already be a Request or be a sequence that is parsed into one; anything
    // else stops construction with an exception.
    if((seq.getObjectAt(i) instanceof ASN1Sequence)
    || (seq.getObjectAt(i) instanceof Request))
    {
    if((seq.getObjectAt(i) instanceof Request))
    reqs.add(seq.getObjectAt(i));
    else
    reqs.add(new Request((ASN1Sequence)seq.getObjectAt(i)));
    continue;
    }
    else
    throw new IllegalArgumentException("bad Sequence");
  
    }

    }
    public DERObject getDERObject()
    {
    if(seq==null){
    seq = new DERSequence(reqs);        
            }
    return seq;
    }
    
    
    public static Requests getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

        return new Requests(seq);
    }
    
    public Request[] getRequest()
    {
    // The cast holds because the constructor adds only Request objects to reqs.
    Request[] reqarray = new Request[reqs.size()];
	    for(int i=0; i<reqs.size(); i++){
	       reqarray[i] = (Request)reqs.get(i);
	    }
	return reqarray;
    }
    public int size(){
    return reqs.size();
    }
}
