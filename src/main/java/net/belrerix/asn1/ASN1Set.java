/*
 * Abstract ASN.1 SET that keeps its members in insertion order in one vector, which add, size,
 * indexing, enumeration, equality and hashing all use. getInstance recovers a set from a tagged
 * object. An explicit request returns the inner set directly. An implicit request wraps an
 * explicitly tagged value as a one-member set, or rebuilds a set from the sequence that implicit
 * tagging leaves behind.
 */
package net.belrerix.asn1;

import java.io.IOException;
import java.util.Enumeration;

public abstract class ASN1Set extends DERObject
{
	protected ASN1EncodableVector  set = new ASN1EncodableVector();

	public void add(DEREncodable obj)
	{
		set.add(obj);
	}
	
	abstract void encode(DEROutputStream out) throws IOException;

	/**
	 * Compares members pairwise in stored order, so two sets holding the same members in a
	 * different order are unequal.
	 */
	public boolean equals(
		Object o)
	{
		if (o == null || !(o instanceof ASN1Set))
		{
			return false;
		}
		
		ASN1Set other = (ASN1Set)o;
		
		if (this.size() != other.size())
		{
			return false;
		}
		
		Enumeration s1 = this.getObjects();
		Enumeration s2 = other.getObjects();
		
		while (s1.hasMoreElements())
		{
			if (!s1.nextElement().equals(s2.nextElement()))
			{
				return false;
			}
		}
		
		return true;
	}

	public static ASN1Set getInstance(
		ASN1TaggedObject obj,
		boolean          explicit)
	{
		DERObject innerObj = obj.getObject();

		if (explicit)
		{
			if (obj.isExplicit())
			{
				if (innerObj instanceof ASN1Set)
				{
					return (ASN1Set)innerObj;
				}
			}
			else
            {
                throw new IllegalArgumentException("object implicit - explicit expected.");
            }

            throw new IllegalArgumentException(
                "illegal object in getInstance: " + obj.getClass().getName());
		}
        else
        {
			if (obj.isExplicit())
			{
                // A DER tagged object yields a DERSet and any other yields a BERSet, each holding
                // the single inner value.
                if (obj instanceof DERTaggedObject)
                {
                    return new DERSet(innerObj);
                }
                else
                {
                    return new BERSet(innerObj);
                }
			}
			else
			{
				//
				// constructed object which appears to be explicitly tagged - 
				// when we get this it is already "naked" so no inner object.
				//
				if (innerObj instanceof ASN1Sequence)
				{
					ASN1EncodableVector v = new ASN1EncodableVector();

					Enumeration e = ((ASN1Sequence)innerObj).getObjects();

					while (e.hasMoreElements())
					{
						v.add((DEREncodable)e.nextElement());
					}

					// When the tagged object is not DER and the inner sequence is not a
					// BERSequence, neither branch returns and the call reaches the exception
					// below.
					if (obj instanceof DERTaggedObject)
					{
						return new DERSet(v);
					}
					else if (innerObj instanceof BERSequence)
					{
						return new BERSet(v);
					}
				}
			}
		}

		throw new IllegalArgumentException(
			"unknown object in getInstanceFromTagged");
	}

	public DEREncodable getObjectAt(
		int index)
	{
		return set.get(index);
	}

	public Enumeration getObjects()
	{
		return set.toVector().elements();
	}

	/**
	 * XOR of the member hashes ignores order, and a set with no members hashes to 0.
	 */
	public int hashCode()
	{
		Enumeration e = this.getObjects();
		int hashCode = 0;

		while (e.hasMoreElements())
		{
			hashCode ^= e.nextElement().hashCode();
		}

		return hashCode;
	}

	public int size()
	{
		return set.size();
	}
}
