/*
 * Represents the issuer choice of an attribute certificate, handling only the form that wraps a
 * V2Form in explicit context tag 0. The constructor builds that tagged object once, and
 * getDERObject returns it.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;

public class AttCertIssuer implements DEREncodable
{
	
	DEREncodable obj;
    int tagNo;
    int tagClass;
    DERObject choiceObj;

    public AttCertIssuer(V2Form v2Form)
	{
		this.obj=v2Form;
		this.choiceObj=new DERTaggedObject(true,0,obj);
	}


    public DERObject getDERObject()
	{
		return choiceObj;
	}

   
    public static AttCertIssuer getInstance(ASN1TaggedObject tagObj, boolean explicit)
    {
    	// Both the caller's flag and the tagged object itself must be explicit; anything other
    	// than tag 0 of the context class holding a sequence is rejected, with its tag number in
    	// the message.
    	if(!explicit)
    		throw new IllegalArgumentException("object implicit - explicit expected.");
    	DERObject innerObj=tagObj.getObject();
        if(!tagObj.isExplicit())
        	throw new IllegalArgumentException("object implicit - explicit expected.");
        int tagNo=tagObj.getTagNo();
        int tagClass=tagObj.getTagClass();
        // 128: context-specific tag class
        if ((tagClass==DERTags.TAGGED)&&(tagNo==0)&&(innerObj instanceof ASN1Sequence))
        {
        	return new AttCertIssuer(new V2Form((ASN1Sequence)innerObj));
        }
        throw new IllegalArgumentException("unknown tag: "+tagNo);
    }
}
