package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType ContentType, contentEncryptionAlgorithm
 * AlgorithmIdentifier, encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }. encryptedContent may
 * be null.
 */
public class EncryptedContentInfo implements DEREncodable {
   /** 内容类型 */
   private DERObjectIdentifier contentType;

   /** 内容加密算法 */
   private AlgorithmIdentifier contentEncryptionAlgorithm;

   /** 加密的内容 */
   private ASN1OctetString encryptedContent;

   /** SEQUENCE对象 */
   private ASN1Sequence seq = null;

   /**
    * @param contentType DERObjectIdentifier
    * @param contentEncryptionAlgorithm AlgorithmIdentifier
    * @param encryptedContent ASN1OctetString, null to leave it out
    */
   public EncryptedContentInfo(DERObjectIdentifier contentType,
                               AlgorithmIdentifier contentEncryptionAlgorithm,
                               ASN1OctetString encryptedContent) {
      if ((contentType == null) || (contentEncryptionAlgorithm == null)) {
         throw new IllegalArgumentException("null object");
      }

      this.contentType = contentType;
      this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
      this.encryptedContent = encryptedContent;
   }

   /**
    * @param seq Sequence
    */
   public EncryptedContentInfo(ASN1Sequence seq) {
      if ((seq.size() != 2) && (seq.size() != 3)) {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(0) instanceof DERObjectIdentifier) {
         contentType = (DERObjectIdentifier) seq.getObjectAt(0);
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(1) instanceof AlgorithmIdentifier) {
         contentEncryptionAlgorithm = (AlgorithmIdentifier) seq.getObjectAt(1);
      } else if (seq.getObjectAt(1) instanceof ASN1Sequence) {
         contentEncryptionAlgorithm = new AlgorithmIdentifier((ASN1Sequence) seq.getObjectAt(1));
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.size() == 3) {
         if (!(seq.getObjectAt(2) instanceof ASN1TaggedObject)) {
            throw new IllegalArgumentException("bad Sequence");
         }

         ASN1TaggedObject tagobj = (ASN1TaggedObject) seq.getObjectAt(2);

         // 128: context-specific tag class
         if ((tagobj.getTagClass() != DERTags.TAGGED) || (tagobj.getTagNo() != 0)) {
            throw new IllegalArgumentException("bad Sequence");
         }

         // Implicit tagging: a primitive or a constructed (BER segmented) octet string.
         encryptedContent = ASN1OctetString.getInstance(tagobj, false);
      }

      // Kept so that getDERObject returns the received encoding.
      this.seq = seq;
   }

   public AlgorithmIdentifier getContentEncryptionAlgorithm() {
      return contentEncryptionAlgorithm;
   }

   /**
    * @return the encrypted content, or null when it is absent
    */
   public ASN1OctetString getEncryptedContent() {
      return encryptedContent;
   }

   /**
    * 返回一个生成的标准的基本对象.
    *
    * @return 一个基本对象.
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      if (seq == null) {
         ASN1EncodableVector v = new ASN1EncodableVector();
         v.add(contentType);
         v.add(contentEncryptionAlgorithm);

         if (encryptedContent != null) {
            v.add(new DERTaggedObject(false, 0, encryptedContent));
         }

         seq = new DERSequence(v);
      }

      return seq;
   }
}
