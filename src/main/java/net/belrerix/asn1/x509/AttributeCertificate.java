/*
 * Checks that a decoded attribute certificate sequence has exactly three parts of the expected
 * types and keeps them as fields. The whole sequence is returned unchanged as the encoding. Any
 * mismatch throws IllegalArgumentException before the sequence is stored.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;

/**
 * An attribute certificate (RFC 3281), held as the signed sequence. The information part is kept
 * undecoded.
 * <pre>
 * AttributeCertificate ::= SEQUENCE {
 *      acinfo               AttributeCertificateInfo,
 *      signatureAlgorithm   AlgorithmIdentifier,
 *      signatureValue       BIT STRING }
 * </pre>
 */
public class AttributeCertificate implements DEREncodable {

    private ASN1Sequence seq;

    /**
     * Package-private, unlike seq, so code in the same package can read the three parts directly.
     */
    ASN1Sequence acinfo;

    AlgorithmIdentifier sigAlgId;

    ASN1BitString sig;

    public AttributeCertificate(ASN1Sequence seq) {
        if (seq.size() != 3) {
            throw new IllegalArgumentException("bad Sequence");
        }

        // The information part only has to be a sequence; nothing inside it is checked here.
        if (!(seq.getObjectAt(0) instanceof ASN1Sequence)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        acinfo = (ASN1Sequence) seq.getObjectAt(0);

        // The algorithm may already be an AlgorithmIdentifier or a raw sequence that is parsed
        // into one.
        if (seq.getObjectAt(1) instanceof AlgorithmIdentifier) {
            sigAlgId = (AlgorithmIdentifier) seq.getObjectAt(1);
        } else if (seq.getObjectAt(1) instanceof ASN1Sequence) {
            sigAlgId = new AlgorithmIdentifier((ASN1Sequence) seq.getObjectAt(1));
        } else {
            throw new IllegalArgumentException("bad Sequence");
        }

        // Any ASN1BitString kind is accepted for the signature, with no conversion.
        if (!(seq.getObjectAt(2) instanceof ASN1BitString)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        sig = (ASN1BitString) seq.getObjectAt(2);

        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }
}
