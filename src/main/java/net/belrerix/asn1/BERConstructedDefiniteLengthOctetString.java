/*
 * Constructed OCTET STRING written with a definite length around parts held by a
 * BERConstructedOctetString, which handles validation, enumeration and joining the bytes. For an
 * ASN1OutputStream the parts are encoded into a buffer first, so their total length can be written
 * ahead of them. Other streams get the wrapped object's flattened primitive encoding.
 */
package net.belrerix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class BERConstructedDefiniteLengthOctetString
  extends ASN1OctetString
{
  private BERConstructedOctetString  octs;

  public BERConstructedDefiniteLengthOctetString(ASN1EncodableVector octs)
  {
    if (octs == null) {
      throw new IllegalArgumentException("null ASN1EncodableVector.");
    }
    this.octs = new BERConstructedOctetString(octs);
  }

  void encode(DEROutputStream out)
    throws IOException
  {
    if ((out instanceof ASN1OutputStream)) {
      ByteArrayOutputStream bOut = new ByteArrayOutputStream();
      ASN1OutputStream asn1Out = new ASN1OutputStream(bOut);

      writeContentsOctets(asn1Out);

      byte[] contents = bOut.toByteArray();

      out.writeEncoded(DERTags.OCTET_STRING | DERTags.CONSTRUCTED, contents);
    } else {
      this.octs.encode(out);
    }
  }

  public Enumeration getObjects() {
    return this.octs.getObjects();
  }

  public byte[] getOctets() {
    return this.octs.getOctets();
  }

  void writeContentsOctets(ASN1OutputStream out)
    throws IOException
  {
    this.octs.writeContentsOctets(out);
  }
}
