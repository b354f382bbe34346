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
 * SignedData ::= SEQUENCE { version CMSVersion, digestAlgorithms DigestAlgorithmIdentifiers,
 * encapContentInfo EncapsulatedContentInfo, certificates [0] IMPLICIT CertificateSet OPTIONAL,
 * crls [1] IMPLICIT RevocationInfoChoices OPTIONAL, signerInfos SignerInfos }. The encapsulated
 * content is held as a ContentInfo; certificates and crls may be null.
 */
public class SignedData implements DEREncodable {
   private DERInteger version;

   private AlgorithmIdentifiers digestAlgorithms;

   private ContentInfo contentInfo;

   private CertificateSet certificates;

   private RevocationInfoChoices crls;

   private SignerInfos signerInfos;

   /** SEQUENCE对象 */
   private ASN1Sequence seq = null;

   /**
    * The version is derived here as RFC 5652 section 5.1 prescribes, never passed in.
    *
    * @param digestAlgorithms AlgorithmIdentifiers
    * @param contentInfo ContentInfo
    * @param certificates CertificateSet, may be null
    * @param crls RevocationInfoChoices, may be null
    * @param signerInfos SignerInfos
    */
   public SignedData(AlgorithmIdentifiers digestAlgorithms, ContentInfo contentInfo,
                     CertificateSet certificates, RevocationInfoChoices crls,
                     SignerInfos signerInfos) {
      if ((digestAlgorithms == null) || (contentInfo == null) || (signerInfos == null)) {
         throw new IllegalArgumentException("null object");
      }

      this.digestAlgorithms = digestAlgorithms;
      this.contentInfo = contentInfo;
      this.certificates = certificates;
      this.crls = crls;
      this.signerInfos = signerInfos;
      this.version = new DERInteger(calculateVersion());
   }

   /**
    * Reads the fields in order. Each element may already be the typed object or the raw set,
    * sequence or tagged object to wrap. Any mismatch throws IllegalArgumentException.
    *
    * @param seq Sequence
    */
   public SignedData(ASN1Sequence seq) {
      // Four required elements plus up to two optional tagged ones gives 4 to 6.
      if ((seq.size() < 4) || (seq.size() > 6)) {
         throw new IllegalArgumentException("bad Sequence");
      }

      int pos = 0;

      if (seq.getObjectAt(pos) instanceof DERInteger) {
         version = (DERInteger) seq.getObjectAt(pos);
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      pos++;

      if (seq.getObjectAt(pos) instanceof AlgorithmIdentifiers) {
         digestAlgorithms = (AlgorithmIdentifiers) seq.getObjectAt(pos);
      } else if (seq.getObjectAt(pos) instanceof ASN1Set) {
         digestAlgorithms = new AlgorithmIdentifiers((ASN1Set) seq.getObjectAt(pos));
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      pos++;

      if (seq.getObjectAt(pos) instanceof ContentInfo) {
         contentInfo = (ContentInfo) seq.getObjectAt(pos);
      } else if (seq.getObjectAt(pos) instanceof ASN1Sequence) {
         contentInfo = new ContentInfo((ASN1Sequence) seq.getObjectAt(pos));
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      pos++;

      // The optional [0] and [1] come in this order; both use implicit tags.
      if (seq.getObjectAt(pos) instanceof ASN1TaggedObject) {
         ASN1TaggedObject tagobj = (ASN1TaggedObject) seq.getObjectAt(pos);

         // 128: context-specific tag class
         if ((tagobj.getTagClass() == DERTags.TAGGED) && (tagobj.getTagNo() == 0)) {
            certificates = CertificateSet.getInstance(tagobj, false);
            pos++;
         }
      }

      if (seq.getObjectAt(pos) instanceof ASN1TaggedObject) {
         ASN1TaggedObject tagobj = (ASN1TaggedObject) seq.getObjectAt(pos);

         if ((tagobj.getTagClass() == DERTags.TAGGED) && (tagobj.getTagNo() == 1)) {
            crls = RevocationInfoChoices.getInstance(tagobj, false);
            pos++;
         } else {
            throw new IllegalArgumentException("bad Sequence");
         }
      }

      // The signer infos must be the last element.
      if (pos != seq.size() - 1) {
         throw new IllegalArgumentException("bad Sequence");
      }

      if (seq.getObjectAt(pos) instanceof SignerInfos) {
         signerInfos = (SignerInfos) seq.getObjectAt(pos);
      } else if (seq.getObjectAt(pos) instanceof ASN1Set) {
         signerInfos = new SignerInfos((ASN1Set) seq.getObjectAt(pos));
      } else {
         throw new IllegalArgumentException("bad Sequence");
      }

      // Kept so that getDERObject returns the received encoding.
      this.seq = seq;
   }

   public AlgorithmIdentifiers getDigestAlgorithms() {
      return digestAlgorithms;
   }

   public ContentInfo getContentInfo() {
      return contentInfo;
   }

   /**
    * @return the certificates, or null when absent
    */
   public CertificateSet getCertificates() {
      return certificates;
   }

   /**
    * @return the revocation information, or null when absent
    */
   public RevocationInfoChoices getCRLs() {
      return crls;
   }

   public SignerInfos getSignerInfos() {
      return signerInfos;
   }

   /**
    * 5 when certificates or crls of another format are present; 4 with v2 attribute certificates;
    * 3 with v1 attribute certificates, a version 3 signer or content other than id-data; 1
    * otherwise.
    */
   private int calculateVersion() {
      if (((certificates != null) && certificates.hasOtherCert())
            || ((crls != null) && crls.hasOtherRevocationInfo())) {
         return 5;
      }

      if ((certificates != null) && certificates.hasV2AttrCert()) {
         return 4;
      }

      if (((certificates != null) && certificates.hasV1AttrCert())
            || (signerInfos.maxVersion() == 3)
            || !contentInfo.getContentType().equals(CMSObjectIdentifiers.data)) {
         return 3;
      }

      return 1;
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
         v.add(digestAlgorithms);
         v.add(contentInfo);

         // Implicit tags, matching how the parsing constructor reads them.
         if (certificates != null) {
            v.add(new DERTaggedObject(false, 0, certificates));
         }

         if (crls != null) {
            v.add(new DERTaggedObject(false, 1, crls));
         }

         v.add(signerInfos);
         seq = new DERSequence(v);
      }

      return seq;
   }
}
