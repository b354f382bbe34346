/*
 * Pairs a content-type identifier with optional content. An instance is either parsed from a one-
 * or two-element sequence or built from the two values. Parsed instances keep the input sequence
 * as their encoding. Built instances are encoded on first request as a BER sequence, with the
 * content wrapped in explicit tag [0].
 */
package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.BERSequence;
import net.belrerix.asn1.BERTaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERTags;

public class ContentInfo implements DEREncodable, CMSObjectIdentifiers {
   /** OID */
   private DERObjectIdentifier contentType;

   /** 内容 */
   private DEREncodable content;

   /** SEQUENCE对象 */
   private ASN1Sequence seq = null;

   /**
    * @param contentType DERObjectIdentifier
    * @param content DEREncodable
    */
   public ContentInfo(DERObjectIdentifier contentType, DEREncodable content) {
      // Content may be null; the encoding then holds only the type identifier.
      if (contentType == null) {
         throw new IllegalArgumentException("null object");
      }

      this.contentType = contentType;
      this.content = content;
   }

   /**
    * @param seq Sequence
    */
   public ContentInfo(ASN1Sequence seq) {
      // One element means there is no content. With two elements, the second must be an explicit
      // context tag [0]; anything else raises IllegalArgumentException.
      if ((seq.size() != 1) && seq.size() != 2) {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(0) instanceof DERObjectIdentifier) {
         contentType = (DERObjectIdentifier) seq.getObjectAt(0);
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.size() == 2) {
         if (seq.getObjectAt(1) instanceof ASN1TaggedObject) {
            ASN1TaggedObject tagobj = (ASN1TaggedObject) seq.getObjectAt(1);

            // 128: context-specific tag class
            if (tagobj.getTagClass() == DERTags.TAGGED
                  && tagobj.isExplicit()
                  && tagobj.getTagNo() == 0) {
               content = tagobj.getObject();
            } else {
               throw new IllegalArgumentException("bad Sequence");
            }
         } else {
            throw new IllegalArgumentException("bad Sequence");
         }
      }

      // getDERObject returns this stored sequence, so parsed content is never re-encoded.
      this.seq = seq;
   }

   public DEREncodable getContent() {
      return content;
   }

   public DERObjectIdentifier getContentType() {
      return contentType;
   }

   /**
    * 返回一个生成的标准的实例对象.
    *
    * @return a object.
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      if (this.seq == null) {
         ASN1EncodableVector elements = new ASN1EncodableVector();
         elements.add(contentType);

         if (content != null) {
            // The explicit tag keeps the content's own tag inside [0]. This is the same form the
            // parsing constructor accepts, so an encoded instance can be parsed back.
            elements.add(new BERTaggedObject(true, 0, content));
         }

         this.seq = new BERSequence(elements);
      }

      return this.seq;
   }

   /**
    * 从标签对象中返回一个ContentInfo.
    *
    * @param obj ASN1TaggedObject
    * @param explicit boolean
    *
    * @return ContentInfo
    */
   public static ContentInfo getInstance(ASN1TaggedObject obj, boolean explicit) {
      ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

      return new ContentInfo(seq);
   }
}
