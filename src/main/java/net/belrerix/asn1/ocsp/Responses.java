/*
 * Collects the SingleResponse entries of a sequence, converting raw sequences into SingleResponse
 * objects and keeping elements that already are one. getResponset returns them as an array. The
 * source sequence is kept, so getDERObject returns it rather than re-encoding resps.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;

public class Responses
implements DEREncodable{
    ASN1EncodableVector resps = new ASN1EncodableVector();
    private ASN1Sequence seq = null;
    public Responses(ASN1Sequence seq)
    {
    this.seq = seq;
    // An empty sequence is valid and leaves resps empty, giving size 0 and an array of length
    // zero.
    if(seq.size()==0)
    return;
    for(int i=0; i<seq.size(); i++){
    // An element of any other type stops the whole parse with an exception, and the entries parsed
    // before it are lost with the failed object.
    if((seq.getObjectAt(i) instanceof ASN1Sequence)
    || (seq.getObjectAt(i) instanceof SingleResponse))
    {
    if((seq.getObjectAt(i) instanceof SingleResponse))
    resps.add(seq.getObjectAt(i));
    else
    resps.add(new SingleResponse((ASN1Sequence)seq.getObjectAt(i)));
    continue;
    }
    else
    throw new IllegalArgumentException("bad Sequence");
  
    }

    }
    public DERObject getDERObject()
    {
       if(seq==null){
       seq = new DERSequence(resps);        
            }
    return seq;
    }
    
    
    public static Responses getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

        return new Responses(seq);
    }
    
    public SingleResponse[] getResponset()
    {
    SingleResponse[] resparray = new SingleResponse[resps.size()];
	    for(int i=0; i<resps.size(); i++){
	       // The cast holds because the constructor adds only SingleResponse objects.
	       resparray[i] = (SingleResponse)resps.get(i);
	    }
	return resparray;
    }
    public int size(){
    return resps.size();
    }
}
