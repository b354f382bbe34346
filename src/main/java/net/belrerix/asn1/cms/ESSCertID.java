/*
 * Pairs a certificate hash with an optional IssuerSerial and converts between them and a DER
 * sequence. The hash constructor and getCertHash each copy the array, keeping the stored bytes
 * separate from the caller's. The parsing constructor takes the bytes from getOctets without
 * copying them and keeps the input sequence as its encoding.
 */
package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DERSequence;

public class ESSCertID implements DEREncodable {
   byte[] hash = null;
   IssuerSerial issuerSerial = null;

   /** SEQUENCE对象 */
   private ASN1Sequence seq = null;

   /**
    * @param certHash byte[]
    * @param issuerSerial IssuerSerial
    */
   public ESSCertID(byte[] certHash, IssuerSerial issuerSerial) {
      // Only exactly 20 bytes pass; for example, a 32-byte hash is rejected. issuerSerial may be
      // null.
      if ((certHash == null) || (certHash.length != 20)) {
         throw new IllegalArgumentException("certHash's length is wrong");
      }

      this.hash = new byte[certHash.length];

      for (int i = 0; i < certHash.length; i++)
         this.hash[i] = certHash[i];

      this.issuerSerial = issuerSerial;
   }

   /**
    * @param seq Sequence
    */
   public ESSCertID(ASN1Sequence seq) {
      // One element holds the hash only. With two elements the second is the IssuerSerial, given
      // either as an object or as a sequence to parse.
      if ((seq.size() != 1) && seq.size() != 2) {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(0) instanceof ASN1OctetString) {
         this.hash = ((ASN1OctetString) seq.getObjectAt(0)).getOctets();
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.size() == 2) {
         if (seq.getObjectAt(1) instanceof IssuerSerial) {
            this.issuerSerial = (IssuerSerial) seq.getObjectAt(1);
         } else if (seq.getObjectAt(1) instanceof ASN1Sequence) {
            this.issuerSerial = new IssuerSerial((ASN1Sequence) seq.getObjectAt(1));
         } else {
            throw new IllegalArgumentException("bad Sequence");
         }
      }

      // Because seq is stored, getDERObject returns the input as it was received.
      this.seq = seq;
   }

   public byte[] getCertHash() {
      byte[] ret = new byte[hash.length];

      for (int i = 0; i < hash.length; i++)
         ret[i] = hash[i];

      return ret;
   }

   /**
    * 返回一个生成的标准的实例对象.
    *
    * @return a object.
    *
    * @see net.belrerix.asn1.DEREncodable#getDERObject()
    */
   public DERObject getDERObject() {
      // Built lazily. When issuerSerial is null it is left out, so a bare hash encodes as a
      // one-element sequence, which the parsing constructor accepts.
      if (this.seq == null) {
         ASN1EncodableVector elements = new ASN1EncodableVector();
         elements.add(new DEROctetString(this.hash));

         if (issuerSerial != null) {
            elements.add(this.issuerSerial);
         }

         this.seq = new DERSequence(elements);
      }

      return this.seq;
   }

   /**
    * 从标签对象中返回一个ESSCertID.
    *
    * @param obj ASN1TaggedObject
    * @param explicit boolean
    *
    * @return ESSCertID
    */
   public static ESSCertID getInstance(ASN1TaggedObject obj, boolean explicit) {
      ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

      return new ESSCertID(seq);
   }

   /**
    * May be null when no IssuerSerial was given or parsed.
    */
   public IssuerSerial getIssuerSerial() {
      return this.issuerSerial;
   }
}
