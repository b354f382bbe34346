/*
 * Builds or parses a CMS EncryptedData value and turns it back into DER. One constructor takes the
 * parts and derives the version; the other checks a received sequence element by element. Both
 * fill the same fields. getDERObject either returns the received sequence or assembles a new one
 * on its first call and caches it in seq.
 */
package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;

/**
 * EncryptedData ::= SEQUENCE { version CMSVersion, encryptedContentInfo EncryptedContentInfo,
 * unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }. The version is 2 when the
 * attributes are present and 0 otherwise.
 */
public class EncryptedData implements DEREncodable {
   /**
    * The parsing constructor takes whatever INTEGER it finds here without comparing it to whether
    * attributes are present.
    */
   private DERInteger version;

   private EncryptedContentInfo encryptedContentInfo;

   /**
    * Null when the attributes are absent; getDERObject then leaves the [1] element out.
    */
   private Attributes unprotectedAttrs;

   /** SEQUENCE对象 */
   private ASN1Sequence seq = null;

   /**
    * @param encryptedContentInfo EncryptedContentInfo
    * @param unprotectedAttrs Attributes, null to leave them out
    */
   public EncryptedData(EncryptedContentInfo encryptedContentInfo, Attributes unprotectedAttrs) {
      // Only the content info is required; a null attribute set is allowed and selects version 0.
      if (encryptedContentInfo == null) {
         throw new IllegalArgumentException("null object");
      }

      if (unprotectedAttrs == null) {
         version = new DERInteger(0);
      } else {
         version = new DERInteger(2);
      }

      this.encryptedContentInfo = encryptedContentInfo;
      this.unprotectedAttrs = unprotectedAttrs;
   }

   /**
    * @param seq Sequence
    */
   public EncryptedData(ASN1Sequence seq) {
      // Version and content info are required and a third element can only be the [1] attributes,
      // so any size other than 2 or 3 cannot match.
      if ((seq.size() != 2) && (seq.size() != 3)) {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(0) instanceof DERInteger) {
         version = (DERInteger) seq.getObjectAt(0);
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      // Accepts an already decoded object or a raw SEQUENCE decoded here; any other type throws.
      if (seq.getObjectAt(1) instanceof EncryptedContentInfo) {
         encryptedContentInfo = (EncryptedContentInfo) seq.getObjectAt(1);
      } else if (seq.getObjectAt(1) instanceof ASN1Sequence) {
         encryptedContentInfo = new EncryptedContentInfo((ASN1Sequence) seq.getObjectAt(1));
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.size() == 3) {
         if (!(seq.getObjectAt(2) instanceof ASN1TaggedObject)) {
            throw new IllegalArgumentException("bad Sequence");
         }

         ASN1TaggedObject tagobj = (ASN1TaggedObject) seq.getObjectAt(2);

         // 128: context-specific tag class
         if ((tagobj.getTagClass() != DERTags.TAGGED) || (tagobj.getTagNo() != 1)) {
            throw new IllegalArgumentException("bad Sequence");
         }

         // With false the tagged content is read implicitly as the attribute SET itself, matching
         // the implicit [1] written by getDERObject.
         unprotectedAttrs = Attributes.getInstance(tagobj, false);
      }

      // Kept so that getDERObject returns the received encoding.
      this.seq = seq;
   }

   public EncryptedContentInfo getEncryptedContentInfo() {
      return encryptedContentInfo;
   }

   /**
    * 返回一个生成的标准的基本对象.
    *
    * @return 一个基本对象.
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      // seq is null only after the building constructor. The fields have no setters, so the
      // sequence built on the first call stays valid and later calls return that same object.
      if (seq == null) {
         ASN1EncodableVector v = new ASN1EncodableVector();
         v.add(version);
         v.add(encryptedContentInfo);

         if (unprotectedAttrs != null) {
            v.add(new DERTaggedObject(false, 1, unprotectedAttrs));
         }

         seq = new DERSequence(v);
      }

      return seq;
   }
}
