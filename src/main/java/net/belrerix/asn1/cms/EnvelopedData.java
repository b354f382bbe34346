package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;

/**
 * EnvelopedData ::= SEQUENCE { version CMSVersion, originatorInfo [0] IMPLICIT OriginatorInfo
 * OPTIONAL, recipientInfos RecipientInfos, encryptedContentInfo EncryptedContentInfo,
 * unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }. The originatorInfo is kept as its
 * raw SEQUENCE { certs [0] IMPLICIT CertificateSet OPTIONAL, crls [1] IMPLICIT
 * RevocationInfoChoices OPTIONAL }.
 */
public class EnvelopedData implements DEREncodable {
   private DERInteger version;

   private ASN1Sequence originatorInfo;

   private RecipientInfos recipientInfos;

   private EncryptedContentInfo encryptedContentInfo;

   private Attributes unprotectedAttrs;

   /** SEQUENCE对象 */
   private ASN1Sequence seq = null;

   /**
    * The optional parts may be null and are then left out. The version is derived here as RFC 5652
    * section 6.1 prescribes.
    *
    * @param originatorInfo ASN1Sequence, may be null
    * @param recipientInfos RecipientInfos
    * @param encryptedContentInfo EncryptedContentInfo
    * @param unprotectedAttrs Attributes, may be null
    */
   public EnvelopedData(ASN1Sequence originatorInfo, RecipientInfos recipientInfos,
                        EncryptedContentInfo encryptedContentInfo, Attributes unprotectedAttrs) {
      if ((recipientInfos == null) || (encryptedContentInfo == null)) {
         throw new IllegalArgumentException("null object");
      }

      this.originatorInfo = originatorInfo;
      this.recipientInfos = recipientInfos;
      this.encryptedContentInfo = encryptedContentInfo;
      this.unprotectedAttrs = unprotectedAttrs;
      this.version = new DERInteger(calculateVersion());
   }

   /**
    * @param seq Sequence
    */
   public EnvelopedData(ASN1Sequence seq) {
      // Three required elements plus up to two optional tagged ones gives 3 to 5.
      if ((seq.size() < 3) || (seq.size() > 5)) {
         throw new IllegalArgumentException("bad Sequence");
      }

      int pos = 0;

      if (seq.getObjectAt(pos) instanceof DERInteger) {
         version = (DERInteger) seq.getObjectAt(pos);
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      pos++;

      if (seq.getObjectAt(pos) instanceof ASN1TaggedObject) {
         ASN1TaggedObject tagobj = (ASN1TaggedObject) seq.getObjectAt(pos);

         // 128: context-specific tag class
         if ((tagobj.getTagClass() != DERTags.TAGGED) || (tagobj.getTagNo() != 0)) {
            throw new IllegalArgumentException("bad Sequence");
         }

         originatorInfo = ASN1Sequence.getInstance(tagobj, false);
         pos++;
      }

      if (seq.getObjectAt(pos) instanceof RecipientInfos) {
         recipientInfos = (RecipientInfos) seq.getObjectAt(pos);
      } else if (seq.getObjectAt(pos) instanceof ASN1Set) {
         recipientInfos = new RecipientInfos((ASN1Set) seq.getObjectAt(pos));
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      pos++;

      if (pos == seq.size()) {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(pos) instanceof EncryptedContentInfo) {
         encryptedContentInfo = (EncryptedContentInfo) seq.getObjectAt(pos);
      } else if (seq.getObjectAt(pos) instanceof ASN1Sequence) {
         encryptedContentInfo = new EncryptedContentInfo((ASN1Sequence) seq.getObjectAt(pos));
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      pos++;

      // Anything after the encrypted content must be a single [1] attribute set.
      if (pos < seq.size()) {
         if (!(seq.getObjectAt(pos) instanceof ASN1TaggedObject)) {
            throw new IllegalArgumentException("bad Sequence");
         }

         ASN1TaggedObject tagobj = (ASN1TaggedObject) seq.getObjectAt(pos);

         if ((tagobj.getTagClass() != DERTags.TAGGED) || (tagobj.getTagNo() != 1)) {
            throw new IllegalArgumentException("bad Sequence");
         }

         unprotectedAttrs = Attributes.getInstance(tagobj, false);

         if (++pos != seq.size()) {
            throw new IllegalArgumentException("bad Sequence");
         }
      }

      // Kept so that getDERObject returns the received encoding.
      this.seq = seq;
   }

   public RecipientInfos getRecipientInfos() {
      return recipientInfos;
   }

   public EncryptedContentInfo getEncryptedContentInfo() {
      return encryptedContentInfo;
   }

   /**
    * 4 when the originator carries certificates or revocation information of another format; 3
    * when it carries v2 attribute certificates or a recipient uses pwri or ori; 0 when there is
    * neither originatorInfo nor unprotectedAttrs and every recipient is version 0; 2 otherwise.
    */
   private int calculateVersion() {
      CertificateSet certs = null;
      RevocationInfoChoices crls = null;

      if (originatorInfo != null) {
         // Only the certificates [0] and crls [1] are looked at; the version depends on them.
         for (int i = 0; i != originatorInfo.size(); i++) {
            if (originatorInfo.getObjectAt(i) instanceof ASN1TaggedObject) {
               ASN1TaggedObject tagobj = (ASN1TaggedObject) originatorInfo.getObjectAt(i);

               if (tagobj.getTagNo() == 0) {
                  certs = CertificateSet.getInstance(tagobj, false);
               } else if (tagobj.getTagNo() == 1) {
                  crls = RevocationInfoChoices.getInstance(tagobj, false);
               }
            }
         }
      }

      if (((certs != null) && certs.hasOtherCert())
            || ((crls != null) && crls.hasOtherRevocationInfo())) {
         return 4;
      }

      RecipientInfo[] infos = recipientInfos.getRecipientInfo();
      boolean allV0 = true;

      for (int i = 0; i != infos.length; i++) {
         if ((infos[i].getType() == RecipientInfo.PASSWORD)
               || (infos[i].getType() == RecipientInfo.OTHER)) {
            return 3;
         }

         // Only a ktri with an issuerAndSerialNumber is version 0; kari is 3 and kekri 4.
         if ((infos[i].getType() != RecipientInfo.KEYTRANS)
               || (infos[i].getKeyTransRecipientInfo().getVersion().getValue().intValue() != 0)) {
            allV0 = false;
         }
      }

      if ((certs != null) && certs.hasV2AttrCert()) {
         return 3;
      }

      if ((originatorInfo == null) && (unprotectedAttrs == null) && allV0) {
         return 0;
      }

      return 2;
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
         v.add(version);

         // Both optional parts use implicit tags, matching how the parsing constructor reads them.
         if (originatorInfo != null) {
            v.add(new DERTaggedObject(false, 0, originatorInfo));
         }

         v.add(recipientInfos);
         v.add(encryptedContentInfo);

         if (unprotectedAttrs != null) {
            v.add(new DERTaggedObject(false, 1, unprotectedAttrs));
         }

         seq = new DERSequence(v);
      }

      return seq;
   }
}
