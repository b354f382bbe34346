/*
 * Holds one certificate of several kinds: either a public-key certificate built from an X.509
 * structure, or one of the context-tagged alternatives read from a tagged object. The type field
 * records which kind it is, using the tag number for tagged forms and -1 for the plain
 * certificate. getDERObject uses the type to rebuild an encoding when none is stored. An instance
 * built from a tagged object keeps that object and returns it as its encoding.
 */
package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.AttributeCertificate;
import net.belrerix.asn1.x509.X509CertificateStructure;

public class CertificateChoices implements DEREncodable {
   /** extendedCertificate */
   public static final int EXTENDEDCERT = 0;

   /** X.509 v1 attribute certificate */
   public static final int ATTRCERTV1 = 1;

   /** X.509 v2 attribute certificate */
   public static final int ATTRCERTV2 = 2;

   /** X.509 public-key certificate */
   public static final int PUBLICKEYCERT = -1;

   /** other format certificate */
   public static final int OTHERCERT = 3;

   private X509CertificateStructure certificate = null;
   private DERObject obj = null; // 从标签对象构造时保存原始编码
   /**
    * Holds one of EXTENDEDCERT, ATTRCERTV1, ATTRCERTV2, OTHERCERT or PUBLICKEYCERT; both
    * constructors overwrite the default 0.
    */
   private int type = 0;

   /** extendedCertificate */
   private DEREncodable extendedCertificate = null;

   /** attribute certificate */
   private AttributeCertificate attrcert = null;

   /** other format certificate */
   private OtherCertificateFormat other = null;

   /**
    * Rejects null so that getDERObject can call certificate.getDERObject() without a check.
    */
   public CertificateChoices(X509CertificateStructure cert) {
      if (cert == null)
         throw new IllegalArgumentException("null object");

      this.certificate = cert;
      this.type = PUBLICKEYCERT;
   }

   /**
    * Accepts only context-specific tag numbers 0 to 3; any other number raises
    * IllegalArgumentException. The tag number becomes the type, so tag 3 gives OTHERCERT and
    * getOtherCertificateFormat returns the parsed value.
    */
   public CertificateChoices(ASN1TaggedObject tagobj) {
      // 128: context-specific tag class
      if (tagobj.getTagClass() != DERTags.TAGGED)
         throw new IllegalArgumentException("bad tag object");

      if (tagobj.getTagNo() == EXTENDEDCERT) {
         // Passing false reads the content implicitly, with tag [0] standing in place of the
         // SEQUENCE tag.
         extendedCertificate = ASN1Sequence.getInstance(tagobj, false);
      } else if (tagobj.getTagNo() == ATTRCERTV1 || tagobj.getTagNo() == ATTRCERTV2) {
         attrcert = null;
      } else if (tagobj.getTagNo() == OTHERCERT) {
         other = OtherCertificateFormat.getInstance(tagobj, false);
      } else {
         throw new IllegalArgumentException("bad tag object");
      }

      type = tagobj.getTagNo();
      // With obj set, getDERObject returns the tagged object as it was received and skips
      // re-encoding.
      obj = tagobj;
   }

   AttributeCertificate getAttrCert() {
      return attrcert;
   }

   /**
    * 获取编码
    */
   public DERObject getDERObject() {
      // The result is cached in obj, so later calls return the same object.
      if (obj == null) {
         if (type == PUBLICKEYCERT) {
            obj = certificate.getDERObject();
         } else if (type == EXTENDEDCERT) {
            obj = new DERTaggedObject(false, EXTENDEDCERT, extendedCertificate);
         } else if (type == ATTRCERTV1) {
            obj = new DERTaggedObject(false, ATTRCERTV1, attrcert);
         } else if (type == ATTRCERTV2) {
            obj = new DERTaggedObject(false, ATTRCERTV2, attrcert);
         } else {
            // Any type other than the four above, in practice OTHERCERT, ends up here.
            obj = new DERTaggedObject(false, OTHERCERT, other);
         }
      }

      return obj;
   }

   DEREncodable getExtendedCertificate() {
      return extendedCertificate;
   }

   /**
    * Return a CertificateChoices from a tagged object.
    *
    * @param tagObj the tagged object holding the object we want
    * @param explicit true if the base object should match explicit encoding.
    *
    * @return a CertificateChoices object.
    */
   public static CertificateChoices getInstance(ASN1TaggedObject tagObj,
                                                boolean explicit) {
      // Both the caller's flag and the tagged object itself must be explicit. The inner object
      // then picks the choice: a tagged object goes to the tagged constructor, and a bare SEQUENCE
      // is read as an X.509 certificate.
      if (!explicit)
         throw new IllegalArgumentException("object implicit - explicit expected.");

      if (!tagObj.isExplicit())
         throw new IllegalArgumentException("object implicit - explicit expected.");

      if (tagObj.getObject() instanceof ASN1TaggedObject) {
         return new CertificateChoices((ASN1TaggedObject) tagObj.getObject());
      }

      if (tagObj.getObject() instanceof ASN1Sequence) {
         return new CertificateChoices(new X509CertificateStructure((ASN1Sequence) tagObj.getObject()));
      }

      throw new IllegalArgumentException("bad object");
   }

   OtherCertificateFormat getOtherCertificateFormat() {
      return other;
   }

   /**
    * public key certificate (x.509 structure)
    */
   public X509CertificateStructure getPublicKeyCert() {
      return certificate;
   }

   public int getType() {
      return type;
   }

   /**
    * Returns null unless the choice was read from tag [1]; getV2AttrCert does the same for tag
    * [2].
    */
   AttributeCertificate getV1AttrCert() {
      if (type != ATTRCERTV1)
         return null;

      return attrcert;
   }

   AttributeCertificate getV2AttrCert() {
      if (type != ATTRCERTV2)
         return null;

      return attrcert;
   }
}
