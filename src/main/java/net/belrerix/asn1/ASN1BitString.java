/*
 * Abstract base for ASN.1 BIT STRING values, with getInstance pulling a bit string out of a tagged
 * object. An explicit request needs an explicitly tagged object whose inner value is already a bit
 * string. Otherwise the method wraps the inner value: an explicitly tagged inner bit string, an
 * octet-string body, or a sequence of bit-string parts. DER tagged objects give the
 * definite-length constructed form and other tagged objects give the indefinite-length one.
 */
package net.belrerix.asn1;

import java.io.IOException;
import java.util.Enumeration;

public abstract class ASN1BitString
  extends DERObject
{
  abstract void encode(DEROutputStream out) throws IOException;

  public abstract long getBits();

  public static ASN1BitString getInstance(ASN1TaggedObject obj, boolean explicit)
  {
    DERObject innerObj = obj.getObject();

    if (explicit)
    {
      if (!(obj.isExplicit()))
      {
        throw new IllegalArgumentException("bad explicit");
      }

      if (innerObj instanceof ASN1BitString)
      {
        return (ASN1BitString)innerObj;
      }

      throw new IllegalArgumentException(
          "illegal object in getInstance: " + obj.getClass().getName());
    }

    if (obj.isExplicit())
    {
      if (innerObj instanceof ASN1BitString)
      {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(innerObj);

        if (obj instanceof DERTaggedObject)
          return new BERConstructedDefiniteLengthBitString(v);
        return new BERConstructedBitString(v);
      }

      throw new IllegalArgumentException("bad explicit");
    }

    // Under implicit tagging a primitive body arrives as an octet string, so its raw bytes are
    // handed to DERBitString.getInstance.
    if (innerObj instanceof DEROctetString)
    {
      byte[] bytes = ((DEROctetString)innerObj).getOctets();
      return DERBitString.getInstance(bytes);
    }

    // Implicit tagging of a constructed bit string leaves its parts as a sequence, and each part
    // must itself be a bit string or the whole call fails.
    if (innerObj instanceof ASN1Sequence)
    {
      ASN1EncodableVector v = new ASN1EncodableVector();
      Enumeration e = ((ASN1Sequence)innerObj).getObjects();

      while (e.hasMoreElements())
      {
        Object elem = e.nextElement();
        if (!(elem instanceof ASN1BitString))
        {
          throw new IllegalArgumentException(
              "illegal object in getInstance: " + elem.getClass().getName());
        }

        v.add((ASN1BitString)elem);
      }

      if (obj instanceof DERTaggedObject)
      {
        return new BERConstructedDefiniteLengthBitString(v);
      }

      return new BERConstructedBitString(v);
    }

    throw new IllegalArgumentException(
        "illegal object in getInstance: " + obj.getClass().getName());
  }

  public abstract DERBitString toDERBitString();
}
