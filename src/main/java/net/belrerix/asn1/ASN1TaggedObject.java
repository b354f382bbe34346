/*
 * Abstract base for an ASN.1 tagged value, holding a tag class and number, an explicit or implicit
 * flag, and the wrapped object. Every constructor rejects a null object. The constructors that
 * take a tag class limit universal-class tag numbers to 0 through 30, and the others fix the class
 * to the context-specific one. getObject exposes the wrapped value's DER form, which the
 * getInstance methods in this package inspect together with isExplicit.
 */
package net.belrerix.asn1;

import java.io.IOException;

public abstract class ASN1TaggedObject
  extends DERObject
{
  int    tagNo;
  /**
   * Explicit tagging is the default; only the constructors that take an explicit flag can make it
   * implicit.
   */
  boolean   explicit = true;
  DEREncodable  obj = null;
  /**
   * The context-specific class, which the constructors without a class argument always set.
   */
  int tagClass = DERTags.TAGGED;

    /**
     * For example, class 0 with tag number 31 throws while class 0 with 16 is accepted; any other
     * class accepts every tag number.
     */
    protected ASN1TaggedObject(boolean explicit, int tagClass, int tagNo, DEREncodable obj)
	{
		if (obj == null)
            throw new IllegalArgumentException(" null object");

        this.explicit = explicit;
		this.tagNo = tagNo;
        this.tagClass = tagClass;

		this.obj = obj;
                
        // universal class (0) only allows low tag numbers
        if(tagClass == 0)
        {
            if(tagNo < 0 || tagNo > 30)
                throw new IllegalArgumentException("bad tagNo");
        }
	}

	protected ASN1TaggedObject(boolean explicit, int tagNo, DEREncodable obj)
	{
		if (obj == null)
            throw new IllegalArgumentException(" null object");

        this.explicit = explicit;
		this.tagNo = tagNo;
        this.tagClass = DERTags.TAGGED;

		this.obj = obj;
	}

    protected ASN1TaggedObject(int tagClass, int tagNo, DEREncodable obj)
	{
		if (obj == null)
            throw new IllegalArgumentException(" null object");

        this.explicit = true;
		this.tagNo = tagNo;
        this.tagClass = tagClass;

		this.obj = obj;
        
        if(tagClass == 0)
        {
            if(tagNo < 0 || tagNo > 30)
                throw new IllegalArgumentException("bad tagNo");
        }
    }
    
    protected ASN1TaggedObject(int tagNo, DEREncodable obj)
	{
		if (obj == null)
            throw new IllegalArgumentException(" null object");

        this.explicit = true;
		this.tagNo = tagNo;
        this.tagClass = DERTags.TAGGED;

		this.obj = obj;
	}

  abstract void encode(DEROutputStream out)
    throws IOException;

  /**
   * Equal only when tag number, explicit flag, class and wrapped object all match.
   */
  public boolean equals(Object o)
  {
    if ((o == null) || (!(o instanceof ASN1TaggedObject))) {
      return false;
    }

    ASN1TaggedObject other = (ASN1TaggedObject)o;

    if ((this.tagNo != other.tagNo) || (this.explicit != other.explicit) || (this.tagClass != other.tagClass)) {
      return false;
    }

    if (!(this.obj.equals(other.obj))) {
      return false;
    }

    return true;
  }

  /**
   * Succeeds only for an explicit request on an explicitly tagged object that wraps another tagged
   * object; every implicit request throws.
   */
  public static ASN1TaggedObject getInstance(ASN1TaggedObject obj, boolean explicit)
  {
    DERObject innerObj = obj.getObject();

    if (explicit)
    {
      if (!obj.isExplicit())
      {
        throw new IllegalArgumentException("object implicit - explicit expected.");
      }
      if (innerObj instanceof ASN1TaggedObject)
      {
        return (ASN1TaggedObject)innerObj;
      }
    }

    throw new IllegalArgumentException("unknown object in getInstanceFromTagged");
  }

  public DERObject getObject()
  {
    return this.obj.getDERObject();
  }

  public int getTagClass()
  {
    return this.tagClass;
  }

  public int getTagNo()
  {
    return this.tagNo;
  }

  /**
   * Every constructor rejects null, so this is false unless obj is reassigned to null afterwards.
   */
  public boolean isEmpty()
  {
    return (this.obj == null);
  }

  public boolean isExplicit()
  {
    return this.explicit;
  }
}
