package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;

/**
 * RecipientInfo ::= CHOICE { ktri KeyTransRecipientInfo, kari [1] KeyAgreeRecipientInfo,
 * kekri [2] KEKRecipientInfo, pwri [3] PasswordRecipientInfo, ori [4] OtherRecipientInfo }.
 * getType gives -1 for the untagged ktri and the tag number otherwise. The tagged alternatives
 * are kept as received and not decoded further.
 */
public class RecipientInfo implements DEREncodable {
   /** key transport */
   static final int KEYTRANS = -1;

   /** key agreement */
   static final int KEYAGREE = 1;

   /** previously distributed symmetric key */
   static final int KEK = 2;

   /** password */
   static final int PASSWORD = 3;

   /** other recipient info */
   static final int OTHER = 4;

   private KeyTransRecipientInfo ktri = null;

   private int type;

   /** 编码后的对象 */
   private DERObject obj = null;

   /**
    * @param ktri KeyTransRecipientInfo
    */
   public RecipientInfo(KeyTransRecipientInfo ktri) {
      if (ktri == null) {
         throw new IllegalArgumentException("null object");
      }

      this.ktri = ktri;
      this.type = KEYTRANS;
   }

   /**
    * The tag number [1]..[4] becomes type.
    *
    * @param tagobj ASN1TaggedObject
    */
   public RecipientInfo(ASN1TaggedObject tagobj) {
      // 128: context-specific tag class
      if ((tagobj.getTagClass() != DERTags.TAGGED) || (tagobj.getTagNo() < KEYAGREE)
            || (tagobj.getTagNo() > OTHER)) {
         throw new IllegalArgumentException("bad tag object");
      }

      type = tagobj.getTagNo();
      obj = tagobj;
   }

   public int getType() {
      return type;
   }

   /**
    * @return null unless this is the ktri alternative
    */
   public KeyTransRecipientInfo getKeyTransRecipientInfo() {
      return ktri;
   }

   /**
    * 得到一个基本DER对象的表现形式.
    *
    * @return a basic DER object
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      // Only the ktri alternative is built here; it is encoded untagged.
      if (obj == null) {
         obj = ktri.getDERObject();
      }

      return obj;
   }
}
