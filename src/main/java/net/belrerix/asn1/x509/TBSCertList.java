package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;

/**
 * The to-be-signed part of a CRL.
 * <pre>
 * TBSCertList ::= SEQUENCE {
 *      version                 Version OPTIONAL,  -- if present, MUST be v2
 *      signature               AlgorithmIdentifier,
 *      issuer                  Name,
 *      thisUpdate              Time,
 *      nextUpdate              Time OPTIONAL,
 *      revokedCertificates     SEQUENCE OF SEQUENCE {
 *           userCertificate         CertificateSerialNumber,
 *           revocationDate          Time,
 *           crlEntryExtensions      Extensions OPTIONAL } OPTIONAL,
 *      crlExtensions           [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class TBSCertList implements DEREncodable {

    /**
     * One revoked certificate.
     */
    public static class CRLEntry implements DEREncodable {

        private ASN1Sequence seq;

        DERInteger userCertificate;

        Time revocationDate;

        X509Extensions crlEntryExtensions = null;

        /**
         * Two or three elements: serial number, revocation date, optional extensions.
         */
        public CRLEntry(ASN1Sequence seq) {
            if (seq.size() != 2 && seq.size() != 3) {
                throw new IllegalArgumentException("bad Sequence");
            }
            if (!(seq.getObjectAt(0) instanceof DERInteger)) {
                throw new IllegalArgumentException("bad Sequence");
            }
            userCertificate = (DERInteger) seq.getObjectAt(0);

            revocationDate = Time.toTime(seq.getObjectAt(1));
            if (revocationDate == null) {
                throw new IllegalArgumentException("bad Sequence");
            }

            if (seq.size() == 3) {
                if (seq.getObjectAt(2) instanceof X509Extensions) {
                    crlEntryExtensions = (X509Extensions) seq.getObjectAt(2);
                } else if (seq.getObjectAt(2) instanceof ASN1Sequence) {
                    crlEntryExtensions = new X509Extensions((ASN1Sequence) seq.getObjectAt(2));
                } else {
                    throw new IllegalArgumentException("bad Sequence");
                }
            }

            this.seq = seq;
        }

        public DERObject getDERObject() {
            return seq;
        }

        /**
         * Null when the entry has no extensions.
         */
        public X509Extensions getExtensions() {
            return crlEntryExtensions;
        }

        public Time getRevocationDate() {
            return revocationDate;
        }

        public DERInteger getUserCertificate() {
            return userCertificate;
        }
    }

    private ASN1Sequence seq;

    /**
     * The encoded value: 1 for v2, 0 when absent (v1).
     */
    int version = 0;

    AlgorithmIdentifier signature;

    X509Name issuer;

    Time thisUpdate;

    Time nextUpdate = null;

    CRLEntry[] revokedCertificates = new CRLEntry[0];

    X509Extensions crlExtensions = null;

    /**
     * The fields are read in order, each optional one recognised by its type: an INTEGER version
     * first, a time after thisUpdate, a sequence of entries, then an explicit context-specific
     * [0] holding the extensions.
     */
    public TBSCertList(ASN1Sequence seq) {
        int pos = 0;

        if (pos < seq.size() && seq.getObjectAt(pos) instanceof DERInteger) {
            version = ((DERInteger) seq.getObjectAt(pos)).getValue().intValue();
            pos++;
        }

        // signature, issuer and thisUpdate are required
        if (seq.size() < pos + 3) {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (seq.getObjectAt(pos) instanceof AlgorithmIdentifier) {
            signature = (AlgorithmIdentifier) seq.getObjectAt(pos);
        } else if (seq.getObjectAt(pos) instanceof ASN1Sequence) {
            signature = new AlgorithmIdentifier((ASN1Sequence) seq.getObjectAt(pos));
        } else {
            throw new IllegalArgumentException("bad Sequence");
        }
        pos++;

        if (seq.getObjectAt(pos) instanceof X509Name) {
            issuer = (X509Name) seq.getObjectAt(pos);
        } else if (seq.getObjectAt(pos) instanceof ASN1Sequence) {
            issuer = new X509Name((ASN1Sequence) seq.getObjectAt(pos));
        } else {
            throw new IllegalArgumentException("bad Sequence");
        }
        pos++;

        thisUpdate = Time.toTime(seq.getObjectAt(pos));
        if (thisUpdate == null) {
            throw new IllegalArgumentException("bad Sequence");
        }
        pos++;

        if (pos < seq.size() && Time.toTime(seq.getObjectAt(pos)) != null) {
            nextUpdate = Time.toTime(seq.getObjectAt(pos));
            pos++;
        }

        if (pos < seq.size() && seq.getObjectAt(pos) instanceof ASN1Sequence) {
            ASN1Sequence entries = (ASN1Sequence) seq.getObjectAt(pos);
            revokedCertificates = new CRLEntry[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                if (entries.getObjectAt(i) instanceof CRLEntry) {
                    revokedCertificates[i] = (CRLEntry) entries.getObjectAt(i);
                } else if (entries.getObjectAt(i) instanceof ASN1Sequence) {
                    revokedCertificates[i] = new CRLEntry((ASN1Sequence) entries.getObjectAt(i));
                } else {
                    throw new IllegalArgumentException("bad Sequence");
                }
            }
            pos++;
        }

        if (pos < seq.size() && seq.getObjectAt(pos) instanceof ASN1TaggedObject) {
            ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt(pos);
            if (tagObj.getTagClass() != DERTags.TAGGED || tagObj.getTagNo() != 0) {
                throw new IllegalArgumentException("bad Sequence");
            }
            crlExtensions = X509Extensions.getInstance(tagObj, true);
            pos++;
        }

        if (pos != seq.size()) {
            throw new IllegalArgumentException("bad Sequence");
        }

        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    /**
     * Null when the CRL has no [0] extensions.
     */
    public X509Extensions getExtensions() {
        return crlExtensions;
    }

    public X509Name getIssuer() {
        return issuer;
    }

    /**
     * Null when absent.
     */
    public Time getNextUpdate() {
        return nextUpdate;
    }

    /**
     * Empty, never null, when the CRL lists no certificates. The stored array itself is returned.
     */
    public CRLEntry[] getRevokedCertificates() {
        return revokedCertificates;
    }

    public Time getThisUpdate() {
        return thisUpdate;
    }

    public int getVersion() {
        return version;
    }
}
