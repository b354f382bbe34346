package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;

/**
 * OtherCertificateFormat ::= SEQUENCE { otherCertFormat OBJECT IDENTIFIER, otherCert ANY DEFINED
 * BY otherCertFormat }
 */
public class OtherCertificateFormat implements DEREncodable {
   /** SEQUENCE对象 */
   private ASN1Sequence seq;

   /**
    * @param seq Sequence
    */
   public OtherCertificateFormat(ASN1Sequence seq) {
      if (seq.size() != 2) {
         throw new IllegalArgumentException("bad Sequence");
      }

      // The format OID comes first; the certificate itself may be of any type and is not decoded.
      if (!(seq.getObjectAt(0) instanceof DERObjectIdentifier)) {
         throw new IllegalArgumentException("bad Sequence");
      }

      // Kept as the encoding; getDERObject returns it unchanged.
      this.seq = seq;
   }

   /**
    * 得到一个基本DER对象的表现形式.
    *
    * @return a basic DER object
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      return seq;
   }

   /**
    * Return an OtherCertificateFormat from a tagged object.
    *
    * @param obj the tagged object holding the object we want
    * @param explicit true if the base object should match explicit encoding.
    *
    * @return an OtherCertificateFormat instance.
    */
   public static OtherCertificateFormat getInstance(ASN1TaggedObject obj, boolean explicit) {
      return new OtherCertificateFormat(ASN1Sequence.getInstance(obj, explicit));
   }
}
