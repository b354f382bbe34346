/*
 * Constructed BIT STRING made of bit-string parts. The constructor checks that each part is a bit
 * string and that every part but the last covers whole octets, so the parts' bytes can be joined
 * end to end. encode writes the indefinite-length BER form to an ASN1OutputStream and otherwise
 * flattens the parts into one DERBitString.
 */
package net.belrerix.asn1;

import java.io.IOException;

public class BERConstructedBitString
  extends ASN1BitString
{
  ASN1EncodableVector  v = new ASN1EncodableVector();

  BERConstructedBitString(ASN1EncodableVector v)
  {
    if (v == null) {
      throw new IllegalArgumentException("null ASN1EncodableVector.");
    }
    // An empty vector is accepted without checks, and toDERBitString then gives an empty bit
    // string.
    if (v.size() == 0) {
      this.v = v;
      return;
    }
    int i = 0;DEREncodable obj = null;
    // every part but the last must hold whole octets
    for (i = 0; i < v.size() - 1; i++) {
      obj = v.get(i);
      if (!(obj instanceof ASN1BitString)) {
        throw new IllegalArgumentException("illegal object in ASN1EncodableVector");
      }

      ASN1BitString bits = (ASN1BitString)obj;
      if (bits.getBits() % 8L != 0L) {
        throw new IllegalArgumentException("illegal ASN1BitString in ASN1EncodableVector");
      }

    }


    // After the loop i equals size-1, so this checks the last part, the only part allowed to end
    // partway through an octet.
    obj = v.get(i);
    if (!(obj instanceof ASN1BitString)) {
      throw new IllegalArgumentException("illegal object in ASN1EncodableVector");
    }
    this.v = v;
  }

  void encode(DEROutputStream out)
    throws IOException
  {
    if ((out instanceof ASN1OutputStream))
    {
      // 128 is the indefinite length marker. The two zero octets after the parts end the
      // contents.
      out.write(DERTags.BIT_STRING | DERTags.CONSTRUCTED);out.write(128);


      writeContentsOctets((ASN1OutputStream)out);

      out.write(0);
      out.write(0);
    }
    else
    {
      toDERBitString().encode(out);
    }
  }

  /**
   * Sums the parts' bit counts; for example, parts of 8 and 5 bits give 13.
   */
  public long getBits()
  {
    long sum = 0L;

    for (int i = 0; i < this.v.size(); i++) {
      ASN1BitString bits = (ASN1BitString)this.v.get(i);
      sum += bits.getBits();
    }

    return sum;
  }

  public DERBitString toDERBitString()
  {
    if (this.v.size() == 0) {
      return new DERBitString(new byte[0], 0);
    }
    long bits = getBits();
    // The byte count rounds up. For 13 bits: (13-1)/8+1 = 2 bytes, and (8 - 13 % 8) % 8 = 3
    // unused bits are passed to DERBitString.
    int padBits = (int)((8L - bits % 8L) % 8L);
    byte[] bytes = new byte[(int)((bits - 1) / 8 + 1)];
    int pos = 0;

    // Each part's DER bytes are copied in order, and because earlier parts fill whole octets the
    // bytes line up without shifting.
    for (int i = 0; i < this.v.size(); i++)
    {
      byte[] derbytes = ((ASN1BitString)this.v.get(i)).toDERBitString().getBytes();
      System.arraycopy(derbytes, 0, bytes, pos, derbytes.length);
      pos += derbytes.length;
    }

    return new DERBitString(bytes, padBits);
  }

  /**
   * Writes each part as its own encoded object, both between the indefinite-length header and
   * terminator and for the definite-length wrapper.
   */
  void writeContentsOctets(ASN1OutputStream out)
    throws IOException
  {
    for (int i = 0; i != this.v.size(); i++)
      out.writeObject(this.v.get(i));
  }
}
