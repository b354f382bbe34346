package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERGeneralizedTime;
import net.belrerix.asn1.DERObject;

/**
 * RecipientKeyIdentifier ::= SEQUENCE { subjectKeyIdentifier SubjectKeyIdentifier, date
 * GeneralizedTime OPTIONAL, other OtherKeyAttribute OPTIONAL }
 */
public class RecipientKeyIdentifier implements DEREncodable {
   /** SEQUENCE对象 */
   private ASN1Sequence seq;

   /**
    * @param seq Sequence
    */
   public RecipientKeyIdentifier(ASN1Sequence seq) {
      // The key identifier comes first; an optional date and an optional OtherKeyAttribute
      // SEQUENCE follow in that order.
      if ((seq.size() < 1) || (seq.size() > 3)) {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (!(seq.getObjectAt(0) instanceof ASN1OctetString)) {
         throw new IllegalArgumentException("bad Sequence");
      }

      int pos = 1;

      if ((pos < seq.size()) && (seq.getObjectAt(pos) instanceof DERGeneralizedTime)) {
         pos++;
      }

      if ((pos < seq.size()) && (seq.getObjectAt(pos) instanceof ASN1Sequence)) {
         pos++;
      }

      if (pos != seq.size()) {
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
}
