/*
 * Abstract base for ASN.1 OCTET STRING values. getInnerObject parses the octets as one nested
 * ASN.1 object. getInstance extracts an octet string from a tagged object and builds a constructed
 * string when implicit tagging exposes the parts as a sequence. A DER tagged object yields the
 * definite-length constructed form and any other tagged object yields the indefinite-length one.
 */
package net.belrerix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;

public abstract class ASN1OctetString
  extends DERObject
{
  abstract void encode(DEROutputStream out)
    throws IOException;

  /**
   * Reads only the first object from the octets; any parse failure, including octets that are not
   * ASN.1, is swallowed and returns null instead of an exception.
   */
  public DERObject getInnerObject()
  {
    try
    {
      ByteArrayInputStream bIn = new ByteArrayInputStream(getOctets());
      ASN1InputStream asn1In = new ASN1InputStream(bIn);

      DERObject obj = asn1In.readObject();
      bIn.close();

      return obj;
    }
    catch (Exception e)
    {
    }

    return null;
  }

  public static ASN1OctetString getInstance(ASN1TaggedObject obj, boolean explicit)
  {
    DERObject innerObj = obj.getObject();

    if (explicit)
    {
      if (!(obj.isExplicit()))
      {
        throw new IllegalArgumentException("bad explicit");
      }

      if (innerObj instanceof ASN1OctetString)
      {
        return (ASN1OctetString)innerObj;
      }

      throw new IllegalArgumentException(
          "illegal object in getInstance: " + obj.getClass().getName());
    }

    // An implicit request on an explicitly tagged object wraps the inner octet string as the
    // single part of a constructed string.
    if (obj.isExplicit())
    {
      if (innerObj instanceof ASN1OctetString)
      {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(innerObj);

        if (obj instanceof DERTaggedObject)
          return new BERConstructedDefiniteLengthOctetString(v);
        return new BERConstructedOctetString(v);
      }

      throw new IllegalArgumentException("bad explicit");
    }

    // Each sequence element must be an octet string; the first one that is not aborts the call.
    if (innerObj instanceof ASN1Sequence)
    {
      ASN1EncodableVector v = new ASN1EncodableVector();
      Enumeration e = ((ASN1Sequence)innerObj).getObjects();

      while (e.hasMoreElements())
      {
        Object elem = e.nextElement();
        if (!(elem instanceof ASN1OctetString))
        {
          throw new IllegalArgumentException(
              "illegal object in getInstance: " + elem.getClass().getName());
        }

        v.add((ASN1OctetString)elem);
      }

      if (obj instanceof DERTaggedObject)
      {
        return new BERConstructedDefiniteLengthOctetString(v);
      }

      return new BERConstructedOctetString(v);
    }

    // A primitive body under implicit tagging is returned as it is.
    if (innerObj instanceof DEROctetString)
    {
      return (DEROctetString)innerObj;
    }

    throw new IllegalArgumentException(
        "illegal object in getInstance: " + obj.getClass().getName());
  }

  public abstract byte[] getOctets();
}
