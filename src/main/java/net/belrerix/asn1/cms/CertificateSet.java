package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSet;
import net.belrerix.asn1.x509.X509CertificateStructure;

/**
 * Set of CertificateChoices
 */
public class CertificateSet implements DEREncodable {
   /** 编码后的对象 */
   private ASN1Set set = null;

   /** ASN1EncodableVector结构 */
   private ASN1EncodableVector certvec = new ASN1EncodableVector();

   /**
    * constructor. See ASN1Set
    *
    * @param set an ASN1Set
    */
   public CertificateSet(ASN1Set set) {
      // The input set is kept as the cached encoding. Elements may be CertificateChoices, an
      // untagged SEQUENCE read as an X.509 certificate, or a tagged [0]..[3] choice. Any other
      // type rejects the whole set.
      this.set = set;

      for (int i = 0; i != set.size(); i++) {
         if ((!(set.getObjectAt(i) instanceof CertificateChoices))
               && (!(set.getObjectAt(i) instanceof ASN1Sequence))
               && !(set.getObjectAt(i) instanceof ASN1TaggedObject)) {
            throw new IllegalArgumentException("bad Set");
         }

         if (set.getObjectAt(i) instanceof CertificateChoices) {
            certvec.add(set.getObjectAt(i));
         } else if (set.getObjectAt(i) instanceof ASN1Sequence) {
            certvec.add(new CertificateChoices(new X509CertificateStructure((ASN1Sequence) set.getObjectAt(i))));
         } else {
            certvec.add(new CertificateChoices((ASN1TaggedObject) set.getObjectAt(i)));
         }
      }
   }

   public CertificateSet() {
      this.certvec = new ASN1EncodableVector();
   }

   /**
    * Add an X509CertificateStructure.
    *
    * @param cert the X509CertificateStructure to add.
    */
   public void add(X509CertificateStructure cert) {
      // A bare certificate is wrapped as the PUBLICKEYCERT alternative, and the cache is cleared
      // so the next encoding includes it.
      certvec.add(new CertificateChoices(cert));

      this.set = null;
   }

   /**
    * Add an CertificateChoices object.
    *
    * @param cert the CertificateChoices object to add.
    */
   public void add(CertificateChoices cert) {
      certvec.add(cert);

      // Clearing the cache forces the next getDERObject to rebuild the set.
      this.set = null;
   }

   /**
    * Return the table of CertificateChoices in a recognized object.
    *
    * @return a array of CertificateChoices
    */
   public CertificateChoices[] getCert() {
      CertificateChoices[] certs = new CertificateChoices[certvec.size()];

      for (int i = 0; i != certvec.size(); i++) {
         certs[i] = (CertificateChoices) certvec.get(i);
      }

      return certs;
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
         // Each member encodes in its own form: untagged certificates stay untagged, and other
         // choices keep their context tag.
         this.set = new DERSet(certvec);
      }

      return this.set;
   }

   /**
    * Return an CertificateSet from a tagged object.
    *
    * @param obj the tagged object holding the object we want
    * @param explicit true if the base object should match explicit encoding.
    *
    * @return an CertificateSet instance.
    */
   public static CertificateSet getInstance(ASN1TaggedObject obj,
                                            boolean explicit) {
      return new CertificateSet(ASN1Set.getInstance(obj, explicit));
   }

   /**
    * Returns true if any member has tag [3]. An empty set returns false.
    */
   boolean hasOtherCert() {
      for (int i = 0; i != certvec.size(); i++) {
         CertificateChoices cert = (CertificateChoices) certvec.get(i);

         if (cert.getType() == CertificateChoices.OTHERCERT) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns true if any member is the [1] alternative. An empty set returns false.
    */
   boolean hasV1AttrCert() {
      for (int i = 0; i != certvec.size(); i++) {
         CertificateChoices cert = (CertificateChoices) certvec.get(i);

         if (cert.getType() == CertificateChoices.ATTRCERTV1) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns true if any member is the [2] alternative. An empty set returns false.
    */
   boolean hasV2AttrCert() {
      for (int i = 0; i != certvec.size(); i++) {
         CertificateChoices cert = (CertificateChoices) certvec.get(i);

         if (cert.getType() == CertificateChoices.ATTRCERTV2) {
            return true;
         }
      }

      return false;
   }
}
