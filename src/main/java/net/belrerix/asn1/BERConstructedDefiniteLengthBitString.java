/*
 * Constructed BIT STRING written with a definite length; validation, bit counting and DER
 * flattening are delegated to a wrapped BERConstructedBitString. For an ASN1OutputStream the parts
 * are encoded into a buffer first, so the total length is known before the constructed header is
 * written.
 */
package net.belrerix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BERConstructedDefiniteLengthBitString
  extends ASN1BitString
{
  BERConstructedBitString bits;

  BERConstructedDefiniteLengthBitString(ASN1EncodableVector v)
  {
    if (v == null) {
      throw new IllegalArgumentException("null ASN1EncodableVector.");
    }
    this.bits = new BERConstructedBitString(v);
  }

  void encode(DEROutputStream out)
    throws IOException
  {
    if ((out instanceof ASN1OutputStream)) {
      ByteArrayOutputStream bOut = new ByteArrayOutputStream();
      ASN1OutputStream asn1Out = new ASN1OutputStream(bOut);

      writeContentsOctets(asn1Out);

      byte[] contents = bOut.toByteArray();

      out.writeEncoded(DERTags.BIT_STRING | DERTags.CONSTRUCTED, contents);
    } else {
      // Streams other than ASN1OutputStream get the flattened primitive DER form.
      toDERBitString().encode(out);
    }
  }

  public long getBits() {
    return this.bits.getBits();
  }

  public DERBitString toDERBitString() {
    return this.bits.toDERBitString();
  }

  void writeContentsOctets(ASN1OutputStream out)
    throws IOException
  {
    this.bits.writeContentsOctets(out);
  }
}
