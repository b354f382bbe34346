package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.x509.GeneralNames;

/**
 * The issuer and serial number of a certificate, as an ESSCertID carries it (RFC 2634, taken from
 * RFC 3281).
 * <pre>
 * IssuerSerial ::= SEQUENCE {
 *      issuer          GeneralNames,
 *      serial          CertificateSerialNumber,
 *      issuerUID       UniqueIdentifier OPTIONAL }
 * </pre>
 */
public class IssuerSerial implements DEREncodable {

   private ASN1Sequence seq;

   private GeneralNames issuer;

   private DERInteger serial;

   /**
    * Two or three elements: the names, decoded or as a raw sequence, the serial number, and an
    * optional issuer unique identifier bit string, which is not kept apart.
    */
   public IssuerSerial(ASN1Sequence seq) {
      if ((seq.size() != 2) && (seq.size() != 3)) {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(0) instanceof GeneralNames) {
         this.issuer = (GeneralNames) seq.getObjectAt(0);
      } else if (seq.getObjectAt(0) instanceof ASN1Sequence) {
         this.issuer = new GeneralNames((ASN1Sequence) seq.getObjectAt(0));
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (!(seq.getObjectAt(1) instanceof DERInteger)) {
         throw new IllegalArgumentException("bad Sequence");
      }
      this.serial = (DERInteger) seq.getObjectAt(1);

      if ((seq.size() == 3) && !(seq.getObjectAt(2) instanceof ASN1BitString)) {
         throw new IllegalArgumentException("bad Sequence");
      }

      this.seq = seq;
   }

   public DERObject getDERObject() {
      return this.seq;
   }

   public GeneralNames getName() {
      return this.issuer;
   }

   public DERInteger getSerialNumber() {
      return this.serial;
   }
}
