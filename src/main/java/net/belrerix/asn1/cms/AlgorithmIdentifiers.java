package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSet;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

/**
 * AlgorithmIdentifiers ::= SET OF AlgorithmIdentifier
 */
public class AlgorithmIdentifiers implements DEREncodable {
   /** 编码后的对象 */
   private ASN1Set set = null;

   /** ASN1EncodableVector结构 */
   private ASN1EncodableVector elements = null;

   /**
    * constructor. See ASN1Set
    *
    * @param set an ASN1Set
    */
   public AlgorithmIdentifiers(ASN1Set set) {
      // The given set is kept as the cached encoding, so getDERObject returns it unchanged until
      // add() is called. Each element is also stored in elements for typed access.
      this.elements = new ASN1EncodableVector();

      this.set = set;

      for (int i = 0; i != set.size(); i++) {
         // Every element must already be an AlgorithmIdentifier or a raw SEQUENCE. Any other
         // element rejects the whole set.
         if ((!(set.getObjectAt(i) instanceof AlgorithmIdentifier)) && (!(set.getObjectAt(i) instanceof ASN1Sequence))) {
            throw new IllegalArgumentException("bad Set");
         }

         if (set.getObjectAt(i) instanceof AlgorithmIdentifier) {
            elements.add(set.getObjectAt(i));
         } else {
            elements.add(new AlgorithmIdentifier((ASN1Sequence) set.getObjectAt(i)));
         }
      }
   }

   /**
    * 构造函数
    */
   public AlgorithmIdentifiers() {
      this.elements = new ASN1EncodableVector();
   }

   /**
    * Add an algorithm identifier.
    *
    * @param algo the AlgorithmIdentifier to add.
    */
   public void add(AlgorithmIdentifier algo) {
      elements.add(algo);
      // Clearing the cached encoding makes the next getDERObject rebuild the DERSet with the new
      // element included.
      this.set = null;
   }

   /**
    * Return the table of AlgorithmIdentifier in a recognized object.
    *
    * @return a array of AlgorithmIdentifier
    */
   public AlgorithmIdentifier[] getAlgorithmIdentifier() {
      AlgorithmIdentifier[] algos = new AlgorithmIdentifier[elements.size()];

      for (int i = 0; i != elements.size(); i++) {
         // The cast holds because every path that fills elements stores only AlgorithmIdentifier
         // objects.
         algos[i] = (AlgorithmIdentifier) elements.get(i);
      }

      return algos;
   }

   /**
    * 得到一个基本DER对象的表现形式.
    *
    * @return a basic DER object
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      // Built lazily and cached, so later calls return the same object.
      if (this.set == null) {
         this.set = new DERSet(elements);
      }

      return this.set;
   }

   /**
    * Return an AlgorithmIdentifiers from a tagged object.
    *
    * @param obj the tagged object holding the object we want
    * @param explicit true if the base object should match explicit encoding.
    *
    * @return an AlgorithmIdentifiers instance.
    */
   public static AlgorithmIdentifiers getInstance(ASN1TaggedObject obj, boolean explicit) {
      return new AlgorithmIdentifiers(ASN1Set.getInstance(obj, explicit));
   }
}
