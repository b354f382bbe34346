/*
 * Holds one attribute type object identifier with its value, parsed from a two-element sequence,
 * and renders it as a type=value string for distinguished-name text. ToString picks the type label
 * from a caller map, then the static shortNames table, then the dotted identifier. Values are
 * escaped text when they are strings under a known label, otherwise '#' followed by the hex of
 * their DER encoding. equals and getDERObject both work from the DER form.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.BadEncodeException;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERString;

public class AttributeTypeAndValue implements DEREncodable
{
	private DERObjectIdentifier type;
	private DEREncodable value;
	static private Map shortNames = new HashMap();


	public AttributeTypeAndValue(ASN1Sequence seq)
	{
		if(seq.size()!=2)
			throw new IllegalArgumentException("bad Sequence");
		if(!(seq.getObjectAt(0) instanceof DERObjectIdentifier))
			throw new IllegalArgumentException("bad Sequence");
		type=(DERObjectIdentifier)seq.getObjectAt(0);
		value=seq.getObjectAt(1);
		this.seq=seq;
	}


    /**
     * Produces '#' plus two uppercase hex digits per DER byte, high nibble first; for byte 0xC3
     * the shift gives -4, and masking with 0x0f leaves 12, so the digits are 'C','3'. Returns an
     * empty string if encoding fails.
     */
    private String EncodeValue()
	{
		ByteArrayOutputStream bOut=new ByteArrayOutputStream();
		DEROutputStream dOut=new DEROutputStream(bOut);
		try
		{
			dOut.writeObject(value);
        }
		catch (Exception e)
		{
			return "";
        }
		byte[] b=bOut.toByteArray();
		char[] chs=new char[2*b.length+1];
		chs[0]='#';
		for (int i=0;i<b.length;i++)
		{
			chs[2*i+1]=toHex(b[i]>>4&0x0f);
			chs[2*i+2]=toHex(b[i]&0x0f);
		}
		return new String(chs);
	}


	/**
	 * Backslash-escapes the seven special characters anywhere, a space or '#' only in first
	 * position, and a space in last position only when the string is longer than one character;
	 * for " a " the result is "\ a\ ".
	 */
	private String EscValue(String str)
	{
		char[] strbuf=str.toCharArray();
		StringBuffer buf=new StringBuffer();
		for(int i=0;i<strbuf.length;i++)
		{
			if(   (strbuf[i]==',')
				||(strbuf[i]=='+')
				||(strbuf[i]=='\"')
				||(strbuf[i]=='\\')
				||(strbuf[i]=='<')
				||(strbuf[i]=='>')
				||(strbuf[i]==';'))
			{
				buf.append('\\');
				buf.append(strbuf[i]);
			}
			else
			{
				if(i==0)
				{
					if((strbuf[i]==' ')||(strbuf[i]=='#'))
					{
						buf.append('\\');
						buf.append(strbuf[i]);
					}
					else
						buf.append(strbuf[i] );
				}
				else if((i==strbuf.length-1)&&(0!=strbuf.length-1)&&(strbuf[i]==' '))
				{
					buf.append('\\');
					buf.append(strbuf[i]);
				}
				else
				{
					buf.append(strbuf[i]);
				}
			}
		}
		return buf.toString();
	}


	String ToString(Map map)
	{
		StringBuffer buf=new StringBuffer();
		// The empty label means not found yet, so a map entry holding an empty string falls
		// through to the next source.
		String typestr="";
        boolean useoid=false;
		if((map!=null)&&(map.containsKey(type.getId())))
			typestr=(String)map.get(type.getId());
		if((typestr.length()==0)&&(shortNames.containsKey(type.getId())))
			typestr=(String)shortNames.get(type.getId());
		if (typestr.length()==0)
		{
			typestr=type.getId();
            useoid=true;
		}
		buf.append(typestr);
		buf.append('=');
		
		String valuestr;
		// A type shown by its dotted identifier always gets the hex form, as does a string value
		// whose text cannot be decoded.
		if (useoid)
			valuestr=EncodeValue();
		else if(value instanceof DERString)
		{
			try
			{
				valuestr=EscValue(((DERString)value).getString());
			}
			catch(BadEncodeException ex)
			{
				valuestr=EncodeValue();
			}
		}
        else
			valuestr=EncodeValue();
		buf.append(valuestr);
		return buf.toString();
	}


	public boolean equals(Object o)
	{
		if ((o==null)||!(o instanceof AttributeTypeAndValue))
			return false;
		AttributeTypeAndValue other=(AttributeTypeAndValue)o;
		
		// Equality is byte-for-byte on the whole encoded pair, so type and value must both encode
		// identically; encoding errors give false.
		ByteArrayOutputStream b1Out=new ByteArrayOutputStream();
		ByteArrayOutputStream b2Out=new ByteArrayOutputStream();
		DEROutputStream d1Out=new DEROutputStream(b1Out);
		DEROutputStream d2Out=new DEROutputStream(b2Out);
		try
		{
			d1Out.writeObject(this);
			d2Out.writeObject(other);
			byte[] b1=b1Out.toByteArray();
			byte[] b2=b2Out.toByteArray();
			return Arrays.equals(b1,b2);
		}
		catch(Exception e)
		{
			return false;
		}
	}


	private ASN1Sequence seq;
    
	public DERObject getDERObject()
	{
		if(seq==null)
		{
			ASN1EncodableVector v=new ASN1EncodableVector();
			v.add(type);
			v.add(value);
			seq=new DERSequence(v);
        }
		return seq;
	}
	
	public static AttributeTypeAndValue getInstance(ASN1TaggedObject obj, boolean explicit)
    {
            return new AttributeTypeAndValue(ASN1Sequence.getInstance(obj, explicit));
	}


	public DERObjectIdentifier getType()
	{
		return type;
	}


	public DEREncodable getValue()
	{
		return value;
	}


	/**
	 * Maps 0 to 15 onto hex digits; callers pass only masked nibbles, and any other value falls
	 * back to 'F'.
	 */
	private char toHex(int value)
	{
        switch (value)
		{
		case 0:
			return '0';
		case 1:
			return '1';
		case 2:
			return '2';
		case 3:
			return '3';
		case 4:
			return '4';
		case 5:
			return '5';
		case 6:
			return '6';
		case 7:
			return '7';
		case 8:
			return '8';
		case 9:
			return '9';
		case 10:
			return 'A';
		case 11:
			return 'B';
		case 12:
			return 'C';
		case 13:
			return 'D';
		case 14:
			return 'E';
		case 15:
			return 'F';
		}
		return 'F';
	}
	
	
	/**
	 * Default short labels keyed by dotted identifier strings, consulted by ToString after the
	 * caller's map.
	 */
	static
	{
		shortNames.put("2.5.4.3","CN");
		shortNames.put("2.5.4.7","L");
		shortNames.put("2.5.4.8","ST");
		shortNames.put("2.5.4.10","O");
		shortNames.put("2.5.4.11","OU");
		shortNames.put("2.5.4.6","C");
		shortNames.put("2.5.4.9","STREET");
		shortNames.put("0.9.2342.19200300.100.1.25","DC");
		shortNames.put("0.9.2342.19200300.100.1.1","UID");
	}
}
