/*
 * Parses a sequence holding one or two explicitly tagged certificates: tag 0 for the certificate
 * issued to this CA and tag 1 for the one issued by it. The accepted shapes are [0], [1] and [0,
 * 1]; any other tag, order or count is rejected. The parsed sequence is kept and returned as the
 * encoding.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;

public class CertificatePair implements DEREncodable {
    /**
     * Either field may stay null, depending on which tags were present.
     */
    private X509CertificateStructure    issuedToThisCA;
    private X509CertificateStructure    issuedByThisCA;

    private ASN1Sequence            seq;


    public X509CertificateStructure getIssuedToThisCA() {
        return issuedToThisCA;
    }

    public X509CertificateStructure getIssuedByThisCA() {
        return issuedByThisCA;
    }

    /**
     * The shown constructor always sets seq, so this returns the parsed sequence.
     */
    public DERObject getDERObject() {
        if (seq == null) {
            ASN1EncodableVector v = new ASN1EncodableVector();

            if (issuedToThisCA != null) new DERTaggedObject(true, 0, issuedToThisCA);
            if (issuedByThisCA != null) new DERTaggedObject(true, 1, issuedByThisCA);

            seq = new DERSequence(v);
        }
        return seq;
    }


    public CertificatePair(ASN1Sequence _seq) {
        // Only one- or two-element sequences pass; for example, an empty sequence or one with
        // three entries throws here.
        if (_seq.size() != 1 && _seq.size() != 2) {
            throw new IllegalArgumentException("bad Sequence");
        }

        seq = _seq;
        if (!(seq.getObjectAt(0) instanceof ASN1TaggedObject)) {
            throw new IllegalArgumentException("bad Sequence");
        }

        ASN1TaggedObject tagObj = (ASN1TaggedObject)seq.getObjectAt(0);
        int tagNo =  tagObj.getTagNo();
        int tagClass =  tagObj.getTagClass();
        // 128 is the context-specific tag class
        if (tagClass != DERTags.TAGGED || !tagObj.isExplicit()) {
            throw new IllegalArgumentException("bad Sequence");
        }
        else if (tagNo == 0) {
            issuedToThisCA = X509CertificateStructure.getInstance(tagObj, true);
        }
        else if (tagNo == 1) {
            issuedByThisCA = X509CertificateStructure.getInstance(tagObj, true);
            // Tag 1 must come last, so a pair that starts with tag 1 cannot have a second entry.
            if (_seq.size() == 2) {
                throw new IllegalArgumentException("bad Sequence");
            }
        }
        else {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (_seq.size() == 2) {
            if (!(seq.getObjectAt(1) instanceof ASN1TaggedObject)) {
                throw new IllegalArgumentException("bad Sequence");
            }

            tagObj = (ASN1TaggedObject)seq.getObjectAt(1);
            tagNo =  tagObj.getTagNo();
            tagClass =  tagObj.getTagClass();
            // The second entry must be an explicit context-tagged object with number 1, completing
            // the [0, 1] order.
            if (tagClass != DERTags.TAGGED || tagNo != 1 || !tagObj.isExplicit()) {
                throw new IllegalArgumentException("bad Sequence");
            }
            issuedByThisCA = X509CertificateStructure.getInstance(tagObj, true);
        }
    }
}
