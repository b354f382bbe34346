package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSet;
import net.belrerix.asn1.DERSetOfComparator;

/**
 * Attributes ::= SET OF Attribute
 */
public class Attributes implements DEREncodable {
   /** 编码后的对象 */
   private ASN1Set set = null;

   /** ASN1EncodableVector结构 */
   private ASN1EncodableVector elements = null;

   /**
    * constructor. See ASN1Set
    *
    * @param set an ASN1Set
    */
   public Attributes(ASN1Set set) {
      // The given set is kept as the cached encoding until add() or sort() clears it. Elements
      // must be Attribute objects or raw SEQUENCEs, and anything else rejects the whole set.
      this.elements = new ASN1EncodableVector();

      this.set = set;

      for (int i = 0; i != set.size(); i++) {
         if ((!(set.getObjectAt(i) instanceof Attribute))
               && (!(set.getObjectAt(i) instanceof ASN1Sequence))) {
            throw new IllegalArgumentException("bad Set");
         }

         if (set.getObjectAt(i) instanceof Attribute) {
            elements.add(set.getObjectAt(i));
         } else {
            elements.add(new Attribute((ASN1Sequence) set.getObjectAt(i)));
         }
      }
   }

   public Attributes() {
      this.elements = new ASN1EncodableVector();
   }

   /**
    * Add an attribute.
    *
    * @param attr the Attribute to add.
    */
   public void add(Attribute attr) {
      elements.add(attr);

      // Clearing the cache makes the next getDERObject rebuild the DERSet with the new attribute
      // included.
      this.set = null;
   }

   /**
    * Return the table of attributes in a recognized object.
    *
    * @return a array of attributes
    */
   public Attribute[] getAttribute() {
      Attribute[] attrs = new Attribute[elements.size()];

      for (int i = 0; i != elements.size(); i++) {
         // The cast holds because elements only ever receives Attribute objects.
         attrs[i] = (Attribute) elements.get(i);
      }

      return attrs;
   }

   /**
    * 得到一个基本DER对象的表现形式.
    *
    * @return a basic DER object
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      // A DERSet is built from elements only when no cached encoding exists.
      if (this.set == null) {
         this.set = new DERSet(elements);
      }

      return this.set;
   }

   /**
    * Return an Attributes from a tagged object.
    *
    * @param obj the tagged object holding the object we want
    * @param explicit true if the base object should match explicit encoding.
    *
    * @return an Attributes instance.
    */
   public static Attributes getInstance(ASN1TaggedObject obj,
                                        boolean explicit) {
      return new Attributes(ASN1Set.getInstance(obj, explicit));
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
    * 重新排列元素.
    */
   public void sort() {
      // The cache is cleared first so the next getDERObject encodes elements in the new
      // DERSetOfComparator order and not the old set.
      this.set = null;

      elements.sort(new DERSetOfComparator());
   }
}
