/*
 * Constructed OCTET STRING built from octet-string parts; tagged objects and anything whose DER
 * form is not an octet string are rejected. encode writes indefinite-length BER to an
 * ASN1OutputStream and a single primitive OCTET STRING to other streams, and getOctets joins the
 * parts' contents. The definite-length wrapper reuses writeContentsOctets and getOctets on the
 * same parts.
 */
package net.belrerix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class BERConstructedOctetString
  extends ASN1OctetString
{
  private ASN1EncodableVector  octs = new ASN1EncodableVector();

  /**
   * Keeps the given vector itself instead of copying it, so later additions to that vector change
   * this string's parts.
   */
  public BERConstructedOctetString(ASN1EncodableVector octs)
  {
    for (int i = 0; i < octs.size(); i++) {
      DEREncodable obj = octs.get(i);

      if ((obj instanceof ASN1TaggedObject)) {
        throw new IllegalArgumentException("bad BERConstructedOctetString");
      }

      if (!(obj.getDERObject() instanceof ASN1OctetString)) {
        throw new IllegalArgumentException("bad BERConstructedOctetString");
      }
    }
    this.octs = octs;
  }

  /**
   * Unlike the other constructor, this one copies accepted elements one by one into its own vector
   * and also rejects elements that are not DEREncodable.
   */
  public BERConstructedOctetString(Vector octs)
  {
    for (int i = 0; i < octs.size(); i++) {
      Object obj = octs.elementAt(i);
      if (!(obj instanceof DEREncodable)) {
        throw new IllegalArgumentException("bad BERConstructedOctetString");
      }

      if ((obj instanceof ASN1TaggedObject)) {
        throw new IllegalArgumentException("bad BERConstructedOctetString");
      }

      if (!(((DEREncodable)obj).getDERObject() instanceof ASN1OctetString)) {
        throw new IllegalArgumentException("bad BERConstructedOctetString");
      }

      this.octs.add((DEREncodable)obj);
    }
  }

  public void encode(DEROutputStream out)
    throws IOException
  {
    if ((out instanceof ASN1OutputStream))
    {
      // 128 is indefinite length. The parts follow, then two zero end-of-contents octets.
      out.write(DERTags.OCTET_STRING | DERTags.CONSTRUCTED);out.write(128);


      writeContentsOctets((ASN1OutputStream)out);

      out.write(0);
      out.write(0);
    }
    else
    {
      // DER output flattens the parts into one primitive OCTET STRING.
      out.writeEncoded(DERTags.OCTET_STRING, toBytes(this.octs));
    }
  }

  /**
   * Enumerates the parts in stored order, not the joined bytes.
   */
  public Enumeration getObjects() {
    return this.octs.toVector().elements();
  }

  public byte[] getOctets() {
    return toBytes(this.octs);
  }

  /**
   * Each part is checked again here because the adopted vector may have changed after
   * construction; for example, parts holding 3 and 2 bytes yield a 5-byte array.
   */
  private static byte[] toBytes(ASN1EncodableVector octs)
  {
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();

    for (int i = 0; i < octs.size(); i++)
    {
      DEREncodable obj = octs.get(i);

      if ((obj instanceof ASN1TaggedObject)) {
        throw new IllegalArgumentException("bad BERConstructedOctetString");
      }

      if (!(obj.getDERObject() instanceof ASN1OctetString)) {
        throw new IllegalArgumentException("bad BERConstructedOctetString");
      }

      ASN1OctetString o = (ASN1OctetString)obj.getDERObject();
      // write(byte[]) is declared to throw IOException, so the exception is rethrown unchecked to
      // keep getOctets free of checked exceptions.
      try
      {
        bOut.write(o.getOctets());
      }
      catch (IOException e)
      {
        throw new RuntimeException("exception converting octets " + e.toString());
      }
    }

    return bOut.toByteArray();
  }

  /**
   * Each part is written with its own tag and length, in stored order.
   */
  void writeContentsOctets(ASN1OutputStream out)
    throws IOException
  {
    for (int i = 0; i != this.octs.size(); i++)
    {
      out.writeObject(this.octs.get(i));
    }
  }
}
