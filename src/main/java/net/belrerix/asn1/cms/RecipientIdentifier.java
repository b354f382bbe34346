package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;

/**
 * RecipientIdentifier ::= CHOICE { issuerAndSerialNumber IssuerAndSerialNumber,
 * subjectKeyIdentifier [0] IMPLICIT SubjectKeyIdentifier }. getType gives -1 for the untagged
 * issuerAndSerialNumber and 0 for the subjectKeyIdentifier.
 */
public class RecipientIdentifier implements DEREncodable {
   /** 颁发者和序列号 */
   private IssuerAndSerialNumber issuerAndSerialNumber = null;

   /** 主体密钥标识符 */
   private ASN1OctetString subjectKeyIdentifier = null;

   /** -1: issuerAndSerialNumber, 0: subjectKeyIdentifier */
   private int type;

   /** 编码后的对象 */
   private DERObject obj = null;

   /**
    * @param issuerAndSerialNumber IssuerAndSerialNumber
    */
   public RecipientIdentifier(IssuerAndSerialNumber issuerAndSerialNumber) {
      if (issuerAndSerialNumber == null) {
         throw new IllegalArgumentException("null object");
      }

      this.issuerAndSerialNumber = issuerAndSerialNumber;
      this.type = -1;
   }

   /**
    * Only the context-specific [0] alternative exists, and its OCTET STRING is implicitly tagged.
    *
    * @param tagobj ASN1TaggedObject
    */
   public RecipientIdentifier(ASN1TaggedObject tagobj) {
      // 128: context-specific tag class
      if ((tagobj.getTagClass() != DERTags.TAGGED) || (tagobj.getTagNo() != 0)) {
         throw new IllegalArgumentException("bad tag object");
      }

      subjectKeyIdentifier = ASN1OctetString.getInstance(tagobj, false);
      type = 0;
      // Saved so that getDERObject returns the received tagged object unchanged.
      obj = tagobj;
   }

   public int getType() {
      return type;
   }

   /**
    * @return null unless this is the issuerAndSerialNumber alternative
    */
   public IssuerAndSerialNumber getIssuerAndSerialNumber() {
      return issuerAndSerialNumber;
   }

   /**
    * @return null unless this is the subjectKeyIdentifier alternative
    */
   public ASN1OctetString getSubjectKeyIdentifier() {
      return subjectKeyIdentifier;
   }

   /**
    * 得到一个基本DER对象的表现形式.
    *
    * @return a basic DER object
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      // Only an object built from an IssuerAndSerialNumber reaches here with obj unset; the
      // untagged choice encodes as the IssuerAndSerialNumber itself.
      if (obj == null) {
         obj = issuerAndSerialNumber.getDERObject();
      }

      return obj;
   }
}
