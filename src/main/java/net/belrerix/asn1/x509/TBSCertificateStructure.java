/*
 * Parses a certificate's to-be-signed sequence into typed fields by walking it with a position
 * index. The index moves past an optional tagged version, then six required fields are read at
 * fixed offsets from it, and any trailing tagged fields are checked. Nested elements may be
 * already-decoded objects or raw sequences, and both forms are accepted. Any mismatch throws
 * IllegalArgumentException before seq is stored, so a built object always holds a sequence that
 * passed every check. getDERObject returns that input sequence, not one rebuilt from the fields.
 */
package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;

/**
 * The to-be-signed part of a certificate.
 * <pre>
 * TBSCertificate ::= SEQUENCE {
 *      version         [0]  EXPLICIT Version DEFAULT v1,
 *      serialNumber         CertificateSerialNumber,
 *      signature            AlgorithmIdentifier,
 *      issuer               Name,
 *      validity             Validity,
 *      subject              Name,
 *      subjectPublicKeyInfo SubjectPublicKeyInfo,
 *      issuerUniqueID  [1]  IMPLICIT UniqueIdentifier OPTIONAL,
 *      subjectUniqueID [2]  IMPLICIT UniqueIdentifier OPTIONAL,
 *      extensions      [3]  EXPLICIT Extensions OPTIONAL }
 *
 * Validity ::= SEQUENCE { notBefore Time, notAfter Time }
 * </pre>
 */
public class TBSCertificateStructure implements DEREncodable {

    private ASN1Sequence seq;

    /**
     * The encoded value: 0 for v1 (also when absent), 2 for v3.
     */
    int version = 0;

    DERInteger serialNumber;

    AlgorithmIdentifier signature;

    X509Name issuer;

    Time startDate;

    Time endDate;

    X509Name subject;

    SubjectPublicKeyInfo subjectPublicKeyInfo;

    /**
     * Null when the certificate has no [3] extensions.
     */
    X509Extensions extensions = null;

    /**
     * The fields are read in order; the optional [1], [2] and [3] fields must be
     * context-specific (128) and in ascending tag order. The unique identifiers are skipped.
     */
    public TBSCertificateStructure(ASN1Sequence seq) {
        int pos = 0;

        // Only a tagged object at index 0 is taken as the version; otherwise pos stays 0 and the
        // first element must be the serial number.
        if (seq.size() > 0 && seq.getObjectAt(0) instanceof ASN1TaggedObject) {
            ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt(0);
            // A tagged object other than [0] here, such as [1], has no valid place at the start
            // and is rejected.
            if (tagObj.getTagClass() != DERTags.TAGGED || tagObj.getTagNo() != 0) {
                throw new IllegalArgumentException("bad Sequence");
            }
            // The explicit flag means the INTEGER sits inside the [0] tag; the encoded number is
            // stored as it is, e.g. 2 for v3.
            version = DERInteger.getInstance(tagObj, true).getValue().intValue();
            pos++;
        }

        // serialNumber, signature, issuer, validity, subject and subjectPublicKeyInfo are required
        if (seq.size() < pos + 6 || seq.size() > pos + 9) {
            // The bounds are 6 required fields plus at most 3 optional ones. With a version
            // present, pos is 1, so the size must be 7 to 10; without it, 6 to 9.
            throw new IllegalArgumentException("bad Sequence");
        }

        if (!(seq.getObjectAt(pos) instanceof DERInteger)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        serialNumber = (DERInteger) seq.getObjectAt(pos);

        if (seq.getObjectAt(pos + 1) instanceof AlgorithmIdentifier) {
            signature = (AlgorithmIdentifier) seq.getObjectAt(pos + 1);
        } else if (seq.getObjectAt(pos + 1) instanceof ASN1Sequence) {
            signature = new AlgorithmIdentifier((ASN1Sequence) seq.getObjectAt(pos + 1));
        } else {
            throw new IllegalArgumentException("bad Sequence");
        }

        issuer = toName(seq.getObjectAt(pos + 2));

        // The validity must arrive as a raw sequence; no decoded validity type is accepted here.
        if (!(seq.getObjectAt(pos + 3) instanceof ASN1Sequence)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        ASN1Sequence validity = (ASN1Sequence) seq.getObjectAt(pos + 3);
        if (validity.size() != 2) {
            throw new IllegalArgumentException("bad Sequence");
        }
        // Time.toTime gives null for anything but a UTCTime, GeneralizedTime or Time, so the null
        // check below rejects other element types.
        startDate = Time.toTime(validity.getObjectAt(0));
        endDate = Time.toTime(validity.getObjectAt(1));
        if (startDate == null || endDate == null) {
            throw new IllegalArgumentException("bad Sequence");
        }

        subject = toName(seq.getObjectAt(pos + 4));

        if (seq.getObjectAt(pos + 5) instanceof SubjectPublicKeyInfo) {
            subjectPublicKeyInfo = (SubjectPublicKeyInfo) seq.getObjectAt(pos + 5);
        } else if (seq.getObjectAt(pos + 5) instanceof ASN1Sequence) {
            subjectPublicKeyInfo = new SubjectPublicKeyInfo((ASN1Sequence) seq.getObjectAt(pos + 5));
        } else {
            throw new IllegalArgumentException("bad Sequence");
        }

        // Starting at 0 rejects a [0] after the required fields, since 0 <= 0. Each later tag must
        // exceed the one before: [1] then [3] passes, while [3] then [1], or [2] twice, throws.
        int lastTag = 0;
        for (int i = pos + 6; i < seq.size(); i++) {
            if (!(seq.getObjectAt(i) instanceof ASN1TaggedObject)) {
                throw new IllegalArgumentException("bad Sequence");
            }
            ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt(i);
            int tagNo = tagObj.getTagNo();
            if (tagObj.getTagClass() != DERTags.TAGGED || tagNo <= lastTag || tagNo > 3) {
                throw new IllegalArgumentException("bad Sequence");
            }
            // Only [3] is decoded. [1] and [2] pass the tag checks and are then dropped, so no
            // getter exposes them.
            if (tagNo == 3) {
                extensions = X509Extensions.getInstance(tagObj, true);
            }
            lastTag = tagNo;
        }

        // Stored last, so seq is set only after every check has passed.
        this.seq = seq;
    }

    /**
     * Shared by issuer and subject: a decoded X509Name is kept as it is, a raw sequence is parsed,
     * and anything else throws.
     */
    private static X509Name toName(DEREncodable obj) {
        if (obj instanceof X509Name) {
            return (X509Name) obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new X509Name((ASN1Sequence) obj);
        }
        throw new IllegalArgumentException("bad Sequence");
    }

    public DERObject getDERObject() {
        return seq;
    }

    public Time getEndDate() {
        return endDate;
    }

    /**
     * Null when absent.
     */
    public X509Extensions getExtensions() {
        return extensions;
    }

    public X509Name getIssuer() {
        return issuer;
    }

    public DERInteger getSerialNumber() {
        return serialNumber;
    }

    public Time getStartDate() {
        return startDate;
    }

    public X509Name getSubject() {
        return subject;
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public int getVersion() {
        return version;
    }
}
