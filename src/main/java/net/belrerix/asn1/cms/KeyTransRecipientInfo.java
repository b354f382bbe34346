/*
 * Holds one key-transport recipient entry: an identifier, a key encryption algorithm and the
 * encrypted key. It is built from those parts, with the version derived from the identifier form,
 * or parsed from a four-element sequence. getDERObject returns the received sequence or builds and
 * caches one on first use. EnvelopedData reads getVersion through RecipientInfo when deriving its
 * own version, and counts only version 0 as v0.
 */
package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

/**
 * KeyTransRecipientInfo ::= SEQUENCE { version CMSVersion, rid RecipientIdentifier,
 * keyEncryptionAlgorithm AlgorithmIdentifier, encryptedKey OCTET STRING }. The version is 0 for
 * an issuerAndSerialNumber rid and 2 for a subjectKeyIdentifier rid.
 */
public class KeyTransRecipientInfo implements DEREncodable {
   /**
    * Derived by the building constructor, but taken unchecked from input when parsed.
    */
   private DERInteger version;

   private RecipientIdentifier rid;

   private AlgorithmIdentifier keyEncryptionAlgorithm;

   private ASN1OctetString encryptedKey;

   /** SEQUENCE对象 */
   private ASN1Sequence seq = null;

   /**
    * @param rid RecipientIdentifier
    * @param keyEncryptionAlgorithm AlgorithmIdentifier
    * @param encryptedKey ASN1OctetString
    */
   public KeyTransRecipientInfo(RecipientIdentifier rid, AlgorithmIdentifier keyEncryptionAlgorithm,
                                ASN1OctetString encryptedKey) {
      // All three parts are required; there are no optional elements.
      if ((rid == null) || (keyEncryptionAlgorithm == null) || (encryptedKey == null)) {
         throw new IllegalArgumentException("null object");
      }

      // The version follows from the identifier form and is never passed in.
      if (rid.getType() == 0) {
         // A RecipientIdentifier built from an IssuerAndSerialNumber has type -1 and takes the
         // else branch, giving version 0. A parsed [0] subjectKeyIdentifier has type 0 and gives
         // version 2.
         version = new DERInteger(2);
      } else {
         version = new DERInteger(0);
      }

      this.rid = rid;
      this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
      this.encryptedKey = encryptedKey;
   }

   /**
    * @param seq Sequence
    */
   public KeyTransRecipientInfo(ASN1Sequence seq) {
      // Every element is mandatory, so exactly four are needed.
      if (seq.size() != 4) {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(0) instanceof DERInteger) {
         version = (DERInteger) seq.getObjectAt(0);
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      // An untagged SEQUENCE is the issuerAndSerialNumber, a tagged object the
      // subjectKeyIdentifier.
      if (seq.getObjectAt(1) instanceof RecipientIdentifier) {
         rid = (RecipientIdentifier) seq.getObjectAt(1);
      } else if (seq.getObjectAt(1) instanceof ASN1Sequence) {
         // IssuerAndSerialNumber throws unless the SEQUENCE has exactly a name and an INTEGER.
         rid = new RecipientIdentifier(new IssuerAndSerialNumber((ASN1Sequence) seq.getObjectAt(1)));
      } else if (seq.getObjectAt(1) instanceof ASN1TaggedObject) {
         // RecipientIdentifier throws "bad tag object" unless this is a context-specific [0] tag.
         rid = new RecipientIdentifier((ASN1TaggedObject) seq.getObjectAt(1));
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(2) instanceof AlgorithmIdentifier) {
         keyEncryptionAlgorithm = (AlgorithmIdentifier) seq.getObjectAt(2);
      } else if (seq.getObjectAt(2) instanceof ASN1Sequence) {
         keyEncryptionAlgorithm = new AlgorithmIdentifier((ASN1Sequence) seq.getObjectAt(2));
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(3) instanceof ASN1OctetString) {
         encryptedKey = (ASN1OctetString) seq.getObjectAt(3);
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      // Kept so that getDERObject returns the received encoding.
      this.seq = seq;
   }

   /**
    * Package-private, so it can be reached only from within this package, as EnvelopedData does.
    */
   DERInteger getVersion() {
      return version;
   }

   public RecipientIdentifier getRecipientIdentifier() {
      return rid;
   }

   public AlgorithmIdentifier getKeyEncryptionAlgorithm() {
      return keyEncryptionAlgorithm;
   }

   public ASN1OctetString getEncryptedKey() {
      return encryptedKey;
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
         // The order follows the SEQUENCE definition, which is also the order the parsing
         // constructor reads.
         v.add(version);
         v.add(rid);
         v.add(keyEncryptionAlgorithm);
         v.add(encryptedKey);
         seq = new DERSequence(v);
      }

      return seq;
   }
}
