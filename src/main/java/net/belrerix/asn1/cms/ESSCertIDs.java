package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;

/**
 * ESSCertIDs ::= SEQUENCE OF ESSCertID
 */
public class ESSCertIDs implements DEREncodable {
   /** 编码后的对象 */
   private ASN1Sequence seq = null;

   /** ASN1EncodableVector结构 */
   private ASN1EncodableVector elements = null;

   /**
    * constructor. See ASN1Sequence
    *
    * @param seq an ASN1Sequence
    */
   public ESSCertIDs(ASN1Sequence seq) {
      // The input sequence is kept as the cached encoding. Elements must be ESSCertID objects or
      // raw SEQUENCEs, and anything else rejects the whole sequence.
      this.elements = new ASN1EncodableVector();

      this.seq = seq;

      for (int i = 0; i != seq.size(); i++) {
         if (!(seq.getObjectAt(i) instanceof ESSCertID) && !(seq.getObjectAt(i) instanceof ASN1Sequence)) {
            throw new IllegalArgumentException("bad Sequence");
         }

         if (seq.getObjectAt(i) instanceof ESSCertID) {
            elements.add(seq.getObjectAt(i));
         } else {
            elements.add(new ESSCertID((ASN1Sequence) seq.getObjectAt(i)));
         }
      }
   }

   public ESSCertIDs() {
      this.elements = new ASN1EncodableVector();
   }

   /**
    * Add an ESSCertID.
    *
    * @param certid the ESSCertID to add.
    */
   public void add(ESSCertID certid) {
      elements.add(certid);
      // Clearing the cache makes the next getDERObject include the new entry.
      this.seq = null;
   }

   /**
    * 得到一个基本DER对象的表现形式.
    *
    * @return a basic DER object
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      if (this.seq == null) {
         // A SEQUENCE OF keeps insertion order, so no sorting is done, unlike the SET OF types.
         this.seq = new DERSequence(elements);
      }

      return this.seq;
   }

   /**
    * Return the table of ESSCertID in a recognized object.
    *
    * @return a array of ESSCertID
    */
   public ESSCertID[] getESSCertID() {
      ESSCertID[] certIds = new ESSCertID[elements.size()];

      for (int i = 0; i != elements.size(); i++) {
         // The cast holds because elements only ever receives ESSCertID objects.
         certIds[i] = (ESSCertID) elements.get(i);
      }

      return certIds;
   }

   /**
    * Return an ESSCertIDs from a tagged object.
    *
    * @param obj the tagged object holding the object we want
    * @param explicit true if the base object should match explicit encoding.
    *
    * @return an ESSCertIDs instance.
    */
   public static ESSCertIDs getInstance(ASN1TaggedObject obj, boolean explicit) {
      return new ESSCertIDs(ASN1Sequence.getInstance(obj, explicit));
   }

   /**
    * 元素数
    *
    * @return 个数.
    */
   public int size() {
      return elements.size();
   }
}
