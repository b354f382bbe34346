/*
 * Holds an algorithm object identifier plus optional parameters, built either from a decoded one-
 * or two-element sequence or from its parts. The parametersDefined flag decides whether
 * getDERObject writes a second element. The encoded sequence is the parsed input, or is built on
 * first use and cached in seq. equals compares identifiers first, then parameters by their DER
 * bytes.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSequence;

public class AlgorithmIdentifier implements DEREncodable
{
	private DERObjectIdentifier objectId;
    private boolean parametersDefined = false;
	private DEREncodable parameters;


	public AlgorithmIdentifier(ASN1Sequence seq)
	{
		if ((seq.size()!=1)&&(seq.size()!=2))
			throw new IllegalArgumentException("bad Sequence");
		if(!(seq.getObjectAt(0) instanceof DERObjectIdentifier))
			throw new IllegalArgumentException("bad Sequence");

		objectId=(DERObjectIdentifier)seq.getObjectAt(0);
		
		// A second element of whatever type counts as defined parameters, so re-encoding writes it
		// back.
		if(seq.size()==2) 
		{
            parametersDefined=true;
            parameters=seq.getObjectAt(1);
		}
        else
        {
            parametersDefined=false;
        }
        this.seq = seq;
	}


	public AlgorithmIdentifier(DERObjectIdentifier objectId, DEREncodable parameters)
	{
		if (objectId == null)
		{
			throw new IllegalArgumentException("null objectId");
		}
		this.objectId=objectId;
		// A null parameters argument means the field is omitted, and the encoding then holds only
		// the identifier.
		if (parameters == null)
		{
			parametersDefined = false;
			this.parameters = null;
		}
		else
		{
			parametersDefined = true;
			this.parameters = parameters;
		}
	}


	/**
	 * Leaves parametersDefined false, so the encoding holds only the identifier.
	 */
	public AlgorithmIdentifier(String objectId)
	{
		this.objectId=new DERObjectIdentifier(objectId);
	}


	public AlgorithmIdentifier(DERObjectIdentifier objectId)
	{
		if (objectId == null)
		{
			throw new IllegalArgumentException("null objectId");
		}
		this.objectId=objectId;
	}


	public boolean equals(Object o)
	{
		if ((o==null)||!(o instanceof AlgorithmIdentifier))
			return false;
		AlgorithmIdentifier other=(AlgorithmIdentifier)o;
		if (!getObjectId().equals(other.getObjectId()))
			return false;
		if (getParameters()==null&&other.getParameters()==null)
			return true;
		if ((getParameters()==null)||(other.getParameters()==null))
			return false;
		
		// Parameters are compared by encoding both to DER and matching the bytes, so distinct
		// objects with the same encoding are equal; any encoding failure yields false.
		ByteArrayOutputStream b1Out=new ByteArrayOutputStream();
		ByteArrayOutputStream b2Out=new ByteArrayOutputStream();
		DEROutputStream d1Out=new DEROutputStream(b1Out);
		DEROutputStream d2Out=new DEROutputStream(b2Out);
		try
		{
			d1Out.writeObject(getParameters());
			d2Out.writeObject(other.getParameters());
			byte[] b1=b1Out.toByteArray();
			byte[] b2=b2Out.toByteArray();
			return Arrays.equals(b1,b2);
		}
		catch (Exception e)
		{
			return false;
		}
	}


	/**
	 * Equal identifiers have the same OID, so its hash is theirs.
	 */
	public int hashCode()
	{
		return getObjectId().hashCode();
	}


	private ASN1Sequence seq;
    
	public DERObject getDERObject()
	{
		// Built once and reused; objects parsed from a sequence return that sequence unchanged.
		if (seq == null)
        {
            ASN1EncodableVector v = new ASN1EncodableVector();

            v.add(objectId);

			if (parametersDefined)
            {
				v.add(parameters);
			}

            seq = new DERSequence(v);
        }
        return seq;
	}


	public static AlgorithmIdentifier getInstance(ASN1TaggedObject obj, boolean explicit)
    {
            return new AlgorithmIdentifier(ASN1Sequence.getInstance(obj, explicit));
	}


	public DERObjectIdentifier getObjectId()
	{
		return objectId;
	}


	public DEREncodable getParameters()
	{
		return parameters;
	}
}
