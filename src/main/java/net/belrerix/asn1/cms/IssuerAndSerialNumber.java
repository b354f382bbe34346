package net.belrerix.asn1.cms;

import java.math.BigInteger;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.x509.X509Name;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber CertificateSerialNumber }
 */
public class IssuerAndSerialNumber implements DEREncodable {
   /** 颁发者名称 */
   private X509Name name;

   /** 证书序列号 */
   private DERInteger serialNumber;

   /** SEQUENCE对象 */
   private ASN1Sequence seq = null;

   /**
    * @param seq Sequence
    */
   public IssuerAndSerialNumber(ASN1Sequence seq) {
      // Exactly two elements: a name (typed or a raw SEQUENCE) and an INTEGER. Any other shape is
      // rejected, which PKCSGetCRL relies on to tell this form from its own two-element form.
      if (seq.size() != 2) {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(0) instanceof X509Name) {
         name = (X509Name) seq.getObjectAt(0);
      } else if (seq.getObjectAt(0) instanceof ASN1Sequence) {
         name = new X509Name((ASN1Sequence) seq.getObjectAt(0));
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(1) instanceof DERInteger) {
         serialNumber = (DERInteger) seq.getObjectAt(1);
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      // Kept so that getDERObject returns the received encoding.
      this.seq = seq;
   }

   /**
    * @param name X509Name
    * @param serialNumber BigInteger
    */
   public IssuerAndSerialNumber(X509Name name, BigInteger serialNumber) {
      if ((name == null) || (serialNumber == null)) {
         throw new IllegalArgumentException("null object");
      }

      this.name = name;
      this.serialNumber = new DERInteger(serialNumber);
   }

   /**
    * @param name X509Name
    * @param serialNumber DERInteger
    */
   public IssuerAndSerialNumber(X509Name name, DERInteger serialNumber) {
      if ((name == null) || (serialNumber == null)) {
         throw new IllegalArgumentException("null object");
      }

      this.name = name;
      this.serialNumber = serialNumber;
   }

   public X509Name getName() {
      return name;
   }

   public DERInteger getSerialNumber() {
      return serialNumber;
   }

   /**
    * Equal when both the issuer names and the serial numbers are equal.
    */
   public boolean equals(Object o) {
      if ((o == null) || !(o instanceof IssuerAndSerialNumber)) {
         return false;
      }

      IssuerAndSerialNumber other = (IssuerAndSerialNumber) o;

      return name.equals(other.name) && serialNumber.equals(other.serialNumber);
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
         v.add(name);
         v.add(serialNumber);
         seq = new DERSequence(v);
      }

      return seq;
   }
}
