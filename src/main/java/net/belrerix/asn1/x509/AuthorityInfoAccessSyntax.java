/*
 * Parses a non-empty sequence of access descriptions, turning each raw sequence element into an
 * AccessDescription and keeping existing ones as they are. The input sequence is kept as its
 * encoding.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;

public class AuthorityInfoAccessSyntax implements DEREncodable
{
	private ASN1EncodableVector v;
	private ASN1Sequence seq = null;


	public AuthorityInfoAccessSyntax(ASN1Sequence seq)
	{
		v=new ASN1EncodableVector();
		if(seq.size() == 0)
			throw new IllegalArgumentException("bad Sequence");
		for(int i=0;i<seq.size();i++)
		{
			// Any element that is neither a sequence nor an AccessDescription aborts construction
			// with IllegalArgumentException.
			if((!(seq.getObjectAt(i) instanceof ASN1Sequence))&&(!(seq.getObjectAt(i) instanceof AccessDescription)) )
				throw new IllegalArgumentException("bad Sequence");
			if (seq.getObjectAt(i) instanceof ASN1Sequence)
				v.add(new AccessDescription((ASN1Sequence)seq.getObjectAt(i)));
			else
				v.add(seq.getObjectAt(i));
        }
		this.seq=seq;
	}


	public AccessDescription[] getAccessDescription()
	{
		// Every stored element is an AccessDescription, so the cast holds; a fresh array is
		// returned on each call.
		AccessDescription[] array=new AccessDescription[v.size()];
		for(int i=0;i<v.size();i++)
			array[i]=(AccessDescription)v.get(i);
		return array;
    }
	
	
	public DERObject getDERObject()
	{
		if(seq==null)
		{
			seq=new DERSequence(v);
        }
		return seq;
	}
	
	public static AuthorityInfoAccessSyntax getInstance(ASN1TaggedObject obj, boolean explicit)
    {
            return new AuthorityInfoAccessSyntax(ASN1Sequence.getInstance(obj, explicit));
	}
}
