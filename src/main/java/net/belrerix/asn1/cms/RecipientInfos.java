package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;

/**
 * RecipientInfos ::= SET SIZE (1..MAX) OF RecipientInfo
 */
public class RecipientInfos implements DEREncodable {
   /** 编码后的对象 */
   private ASN1Set set;

   /** ASN1EncodableVector结构 */
   private ASN1EncodableVector elements = new ASN1EncodableVector();

   /**
    * constructor. See ASN1Set
    *
    * @param set an ASN1Set
    */
   public RecipientInfos(ASN1Set set) {
      // The set is kept as the encoding. Elements may be RecipientInfo objects, an untagged
      // SEQUENCE read as a KeyTransRecipientInfo, or a tagged [1]..[4] choice. Any other type
      // rejects the whole set.
      this.set = set;

      for (int i = 0; i != set.size(); i++) {
         if (set.getObjectAt(i) instanceof RecipientInfo) {
            elements.add(set.getObjectAt(i));
         } else if (set.getObjectAt(i) instanceof ASN1Sequence) {
            elements.add(new RecipientInfo(new KeyTransRecipientInfo((ASN1Sequence) set.getObjectAt(i))));
         } else if (set.getObjectAt(i) instanceof ASN1TaggedObject) {
            elements.add(new RecipientInfo((ASN1TaggedObject) set.getObjectAt(i)));
         } else {
            throw new IllegalArgumentException("bad Set");
         }
      }
   }

   /**
    * Return the table of RecipientInfo in a recognized object.
    *
    * @return a array of RecipientInfo
    */
   public RecipientInfo[] getRecipientInfo() {
      RecipientInfo[] infos = new RecipientInfo[elements.size()];

      for (int i = 0; i != elements.size(); i++) {
         infos[i] = (RecipientInfo) elements.get(i);
      }

      return infos;
   }

   /**
    * 元素数
    *
    * @return 个数.
    */
   public int size() {
      return elements.size();
   }

   /**
    * 得到一个基本DER对象的表现形式.
    *
    * @return a basic DER object
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      return set;
   }
}
