package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.CertificateList;

/**
 * RevocationInfoChoice ::= CHOICE { crl CertificateList, other [1] IMPLICIT
 * OtherRevocationInfoFormat }. getType gives -1 for the untagged CRL and 1 for the other format,
 * which is kept as its raw SEQUENCE { otherRevInfoFormat OID, otherRevInfo ANY }.
 */
public class RevocationInfoChoice implements DEREncodable {
   /** X.509 CRL */
   static final int CRL = -1;

   /** other revocation info format */
   static final int OTHER = 1;

   private CertificateList crl = null;

   private int type;

   /** 编码后的对象 */
   private DERObject obj = null;

   /**
    * In the untagged alternative, the encoding is the CRL's own.
    *
    * @param crl CertificateList
    */
   public RevocationInfoChoice(CertificateList crl) {
      if (crl == null) {
         throw new IllegalArgumentException("null object");
      }

      this.crl = crl;
      this.type = CRL;
   }

   /**
    * Only the context-specific [1] alternative exists; its content is implicitly tagged.
    *
    * @param tagobj ASN1TaggedObject
    */
   public RevocationInfoChoice(ASN1TaggedObject tagobj) {
      // 128: context-specific tag class
      if ((tagobj.getTagClass() != DERTags.TAGGED) || (tagobj.getTagNo() != OTHER)) {
         throw new IllegalArgumentException("bad tag object");
      }

      ASN1Sequence other = ASN1Sequence.getInstance(tagobj, false);

      // The content is not decoded further, only checked for its format OID.
      if ((other.size() != 2) || !(other.getObjectAt(0) instanceof DERObjectIdentifier)) {
         throw new IllegalArgumentException("bad tag object");
      }

      type = OTHER;
      // Saved so that getDERObject returns the received tagged object unchanged.
      obj = tagobj;
   }

   /**
    * @return the CRL, or null for the other format
    */
   public CertificateList getCRL() {
      return crl;
   }

   int getType() {
      return type;
   }

   /**
    * 获取编码
    */
   public DERObject getDERObject() {
      // Reached only for objects built from a CRL.
      if (obj == null) {
         obj = crl.getDERObject();
      }

      return obj;
   }
}
