package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSet;
import net.belrerix.asn1.x509.CertificateList;

/**
 * RevocationInfoChoices ::= SET OF RevocationInfoChoice
 */
public class RevocationInfoChoices implements DEREncodable {
   /** 编码后的对象 */
   private ASN1Set set = null;

   /** ASN1EncodableVector结构 */
   private ASN1EncodableVector elements = new ASN1EncodableVector();

   /**
    * constructor. See ASN1Set
    *
    * @param set an ASN1Set
    */
   public RevocationInfoChoices(ASN1Set set) {
      // The input set is kept as the cached encoding. Elements may be RevocationInfoChoice
      // objects, a CertificateList, an untagged SEQUENCE read as a CRL, or a tagged [1] choice.
      // Any other type rejects the whole set.
      this.set = set;

      for (int i = 0; i != set.size(); i++) {
         if (set.getObjectAt(i) instanceof RevocationInfoChoice) {
            elements.add(set.getObjectAt(i));
         } else if (set.getObjectAt(i) instanceof CertificateList) {
            elements.add(new RevocationInfoChoice((CertificateList) set.getObjectAt(i)));
         } else if (set.getObjectAt(i) instanceof ASN1Sequence) {
            elements.add(new RevocationInfoChoice(new CertificateList((ASN1Sequence) set.getObjectAt(i))));
         } else if (set.getObjectAt(i) instanceof ASN1TaggedObject) {
            elements.add(new RevocationInfoChoice((ASN1TaggedObject) set.getObjectAt(i)));
         } else {
            throw new IllegalArgumentException("bad Set");
         }
      }
   }

   public RevocationInfoChoices() {
   }

   /**
    * Add a CRL.
    *
    * @param crl the CertificateList to add.
    */
   public void add(CertificateList crl) {
      // A bare CRL is wrapped as the untagged alternative.
      add(new RevocationInfoChoice(crl));
   }

   /**
    * Add a RevocationInfoChoice.
    *
    * @param rev the RevocationInfoChoice to add.
    */
   public void add(RevocationInfoChoice rev) {
      elements.add(rev);
      // Clearing the cache makes the next getDERObject rebuild the set with the new entry.
      this.set = null;
   }

   /**
    * Return the table of RevocationInfoChoice in a recognized object.
    *
    * @return a array of RevocationInfoChoice
    */
   public RevocationInfoChoice[] getRevocationInfoChoice() {
      RevocationInfoChoice[] revs = new RevocationInfoChoice[elements.size()];

      for (int i = 0; i != elements.size(); i++) {
         revs[i] = (RevocationInfoChoice) elements.get(i);
      }

      return revs;
   }

   /**
    * 得到一个基本DER对象的表现形式.
    *
    * @return a basic DER object
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      if (this.set == null) {
         this.set = new DERSet(elements);
      }

      return this.set;
   }

   /**
    * Return a RevocationInfoChoices from a tagged object.
    *
    * @param obj the tagged object holding the object we want
    * @param explicit true if the base object should match explicit encoding.
    *
    * @return a RevocationInfoChoices instance.
    */
   public static RevocationInfoChoices getInstance(ASN1TaggedObject obj, boolean explicit) {
      return new RevocationInfoChoices(ASN1Set.getInstance(obj, explicit));
   }

   /**
    * Returns true if any member has the other format [1]. An empty set returns false.
    */
   boolean hasOtherRevocationInfo() {
      for (int i = 0; i != elements.size(); i++) {
         if (((RevocationInfoChoice) elements.get(i)).getType() == RevocationInfoChoice.OTHER) {
            return true;
         }
      }

      return false;
   }
}
