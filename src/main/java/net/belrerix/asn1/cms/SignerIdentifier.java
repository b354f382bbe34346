package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1TaggedObject;

/**
 * SignerIdentifier ::= CHOICE { issuerAndSerialNumber IssuerAndSerialNumber,
 * subjectKeyIdentifier [0] IMPLICIT SubjectKeyIdentifier }: the same choice as
 * RecipientIdentifier, which holds and encodes it.
 */
public class SignerIdentifier extends RecipientIdentifier {
   /**
    * @param issuerAndSerialNumber IssuerAndSerialNumber
    */
   public SignerIdentifier(IssuerAndSerialNumber issuerAndSerialNumber) {
      super(issuerAndSerialNumber);
   }

   /**
    * @param tagobj ASN1TaggedObject
    */
   public SignerIdentifier(ASN1TaggedObject tagobj) {
      super(tagobj);
   }
}
