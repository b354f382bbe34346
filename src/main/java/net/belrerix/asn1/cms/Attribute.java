package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERSet;

/**
 * Attribute ::= SEQUENCE { attrType, attrValues SET OF }
 */
public class Attribute implements DEREncodable {
   /** 属性类型 */
   private DERObjectIdentifier attrType;

   /** 属性值 */
   private ASN1Set attrValues;

   /** SEQUENCE对象 */
   private ASN1Sequence seq = null;

   /**
    * @param attrType DERObjectIdentifier
    * @param attrValues ASN1Set
    */
   public Attribute(DERObjectIdentifier attrType, ASN1Set attrValues) {
      // Both parts are mandatory, so an encoded Attribute always has exactly two elements.
      if ((attrType == null) || (attrValues == null)) {
         throw new IllegalArgumentException("null object");
      }

      this.attrType = attrType;
      this.attrValues = attrValues;
   }

   /**
    * @param seq Sequence
    */
   public Attribute(ASN1Sequence seq) {
      // The sequence must have exactly two elements, an OID followed by a SET. Any other shape is
      // rejected.
      if (seq.size() != 2) {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(0) instanceof DERObjectIdentifier) {
         attrType = (DERObjectIdentifier) seq.getObjectAt(0);
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(1) instanceof ASN1Set) {
         attrValues = (ASN1Set) seq.getObjectAt(1);
         // Keeping the parsed sequence makes getDERObject return the received encoding instead of
         // re-encoding it.
         this.seq = seq;
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }
   }

   public DERObjectIdentifier getAttrType() {
      return attrType;
   }

   /**
    * 返回属性值.
    *
    * @return 一个ASN1Set对象.
    */
   public ASN1Set getAttrValues() {
      return attrValues;
   }

   /**
    * 返回一个生成的标准的基本对象.
    *
    * @return 一个基本对象.
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      // Built once and then cached. Sequences parsed from input skip this step.
      if (seq == null) {
         seq = new DERSequence();
         seq.add(attrType);

         // DER encodes SET OF members in sorted order, so a DERSet is sorted before it is added.
         // Other ASN1Set kinds are added as given.
         if (attrValues instanceof DERSet) {
            ((DERSet) attrValues).sortSETOF();
         }

         seq.add(attrValues);
      }

      return this.seq;
   }

   /**
    * Return an Attribute from a tagged object.
    *
    * @param obj the tagged object holding the object we want
    * @param explicit true if the base object should match explicit encoding.
    *
    * @return an Attribute instance.
    */
   public static Attribute getInstance(ASN1TaggedObject obj, boolean explicit) {
      ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

      return new Attribute(seq);
   }
}
