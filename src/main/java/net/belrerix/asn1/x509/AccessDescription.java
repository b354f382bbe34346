/*
 * Wraps one two-element sequence of an access-method object identifier and a location name,
 * checking its shape when built and keeping that sequence as its encoding. A tagged second element
 * is turned into a GeneralName, so getAccessLocation returns that type either way; getInstance
 * unwraps a tagged sequence first.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;

public class AccessDescription implements DEREncodable
{
	private DERObjectIdentifier accessMethod;
	private GeneralName accessLocation;
	private ASN1Sequence seq = null;


	/**
	 * Throws IllegalArgumentException unless there are exactly two elements, the first an object
	 * identifier and the second a GeneralName or tagged object.
	 */
	public AccessDescription(ASN1Sequence seq)
	{
		if(seq.size()!=2)
			throw new IllegalArgumentException("bad Sequence");
		if(!(seq.getObjectAt(0) instanceof DERObjectIdentifier))
			throw new IllegalArgumentException("bad Sequence");
		accessMethod=(DERObjectIdentifier)seq.getObjectAt(0);
		if((!(seq.getObjectAt(1) instanceof GeneralName))&&(!(seq.getObjectAt(1) instanceof ASN1TaggedObject)))
			throw new IllegalArgumentException("bad Sequence");
		if(seq.getObjectAt(1) instanceof GeneralName)
			accessLocation=(GeneralName)seq.getObjectAt(1);
		else
			accessLocation=new GeneralName((ASN1TaggedObject)seq.getObjectAt(1));
		this.seq=seq;
	}


	public GeneralName getAccessLocation()
	{
		return accessLocation;
	}


	public DERObjectIdentifier getAccessMethod()
	{
		return accessMethod;
	}

	
	public DERObject getDERObject()
	{
		if(seq==null)
		{
			ASN1EncodableVector v=new ASN1EncodableVector();
			v.add(accessMethod);
			v.add(accessLocation);
         }
		return seq;
	}
	
	public static AccessDescription getInstance(ASN1TaggedObject obj, boolean explicit)
    {
            return new AccessDescription(ASN1Sequence.getInstance(obj, explicit));
    }
}
