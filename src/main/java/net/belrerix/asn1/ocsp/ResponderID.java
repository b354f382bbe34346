/*
 * Represents a responder identity that is either a name (tag 1) or a key octet string (tag 2).
 * Each direct constructor sets one field and the tag. The tagged-object constructor reads an
 * explicit tagged value and picks the field by its tag number. getType reports the tag and the
 * other getter returns null. getDERObject wraps the chosen value in an explicit tagged object and
 * caches it in obj.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.X509Name;

public class ResponderID
implements DEREncodable
{
    /**
     * Holds 1 when byName is set or 2 when byKey is set; getDERObject picks the wrapper tag from
     * it.
     */
    int tag;
    X509Name byName;
    ASN1OctetString byKey;

    public ResponderID(X509Name name)
    {
	if (name == null)
	    {throw new IllegalArgumentException("null object"); }
	byName = name;
	tag = 1;
    }
    
    public ResponderID(ASN1OctetString key)
    {
	if (key == null)
	    {throw new IllegalArgumentException("null object"); }
	byKey = key;
	tag = 2;
    }
    
    ASN1TaggedObject obj =null;
    public ResponderID(ASN1TaggedObject obj)
    {
	  int tagNo = obj.getTagNo();
	  int tagClass = obj.getTagClass();
	  // Both checks must pass before the tag number is looked at; an implicit value or a different
	  // tag class is rejected.
	  if(tagClass == DERTags.TAGGED 
	  && obj.isExplicit()){
	  
		  switch (tagNo)
		    {
		    case 1:
			this.byName = X509Name.getInstance(obj, true);
			break;
		    case 2:
			  this.byKey =  ASN1OctetString.getInstance(obj, true);
			  break;
		    default:
			throw new IllegalArgumentException("unknown tag: " + tagNo);
		    }
		tag = tagNo;
	      // Keeping the parsed object means getDERObject returns the input unchanged instead of
	      // rebuilding it.
	      this.obj = obj ;
	}
	else
	{
		throw new IllegalArgumentException("unknown tagclasee: " + tagClass);
	}
    }
    
    public DERObject getDERObject()
    {
    	if(obj==null){
    switch (tag)
    {
    case 1:
    	obj = (new DERTaggedObject(true, 1, byName));
        break;
    case 2:
    	obj = (new DERTaggedObject(true, 2, byKey));
     break;
}
    	}
return obj;

    }

    public static ResponderID getInstance(
            ASN1TaggedObject tagObj,
            boolean explicit)
        {
            // The choice must be explicitly tagged at both levels. The caller's flag and the outer
            // object are checked, then the inner tagged object goes to the constructor, which
            // accepts only tag 1 or 2.
            if (!explicit)
            {
                throw new IllegalArgumentException(
                            "object implicit - explicit expected.");
            }
			if(!tagObj.isExplicit())
			{
				throw new IllegalArgumentException(
                            "object implicit - explicit expected.");
			}

			if(!(tagObj.getObject() instanceof ASN1TaggedObject))
            {
                throw new IllegalArgumentException("bad tagObj");
            }
			ASN1TaggedObject obj=(ASN1TaggedObject)tagObj.getObject();

            return new ResponderID( obj);
        }

		public ASN1OctetString getKeyId(){
			return this.byKey;
		}
	    public X509Name getName(){
			return this.byName;
		}
		public int getType(){
			return this.tag;
		}
	}
