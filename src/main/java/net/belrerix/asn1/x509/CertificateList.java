/*
 * Models a signed certificate list as a three-part sequence: the to-be-signed list, the signature
 * algorithm and the signature bits. Parsing accepts the first two parts either as ready objects or
 * as raw sequences, which it converts, and keeps the input sequence as the encoding. Issuer,
 * update times, revoked entries and version are read through the held TBSCertList, so those
 * getters share its state.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSequence;

public class CertificateList implements DEREncodable {
    /**
     * Encoding cache; it stays null until getDERObject rebuilds it from the three fields in tbs,
     * algorithm, signature order.
     */
    private ASN1Sequence            seq = null;

    TBSCertList                     tbsCertList;

    AlgorithmIdentifier             sigAlgId;

    ASN1BitString                   sig;


    /**
     * Requires exactly three elements; a sequence of two or four is rejected before any field is
     * set.
     */
    public CertificateList(ASN1Sequence _seq) {

        if (_seq.size() != 3) {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (!(_seq.getObjectAt(0) instanceof TBSCertList) && !(_seq.getObjectAt(0) instanceof ASN1Sequence)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        if (_seq.getObjectAt(0) instanceof ASN1Sequence) tbsCertList = new TBSCertList((ASN1Sequence)_seq.getObjectAt(0));
        else tbsCertList = (TBSCertList)_seq.getObjectAt(0);


        if (!(_seq.getObjectAt(1) instanceof AlgorithmIdentifier) && !(_seq.getObjectAt(1) instanceof ASN1Sequence)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        if (_seq.getObjectAt(1) instanceof ASN1Sequence) sigAlgId = new AlgorithmIdentifier((ASN1Sequence)_seq.getObjectAt(1));
        else sigAlgId = (AlgorithmIdentifier)_seq.getObjectAt(1);


        // The signature must already be a bit string; unlike the first two parts, no conversion
        // from a raw sequence is attempted.
        if (!(_seq.getObjectAt(2) instanceof ASN1BitString)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        sig = (ASN1BitString)_seq.getObjectAt(2);

        seq = _seq;
    }


    /**
     * Two lists are equal when their DER encodings match byte for byte; any exception while
     * writing either one yields false rather than propagating.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CertificateList)) {
            return false;
        }

        CertificateList other = (CertificateList)o;

        ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
        ByteArrayOutputStream b2Out = new ByteArrayOutputStream();
        DEROutputStream d1Out = new DEROutputStream(b1Out);
        DEROutputStream d2Out = new DEROutputStream(b2Out);
        try {
            d1Out.writeObject(this);
            d2Out.writeObject(other);

            byte[] b1 = b1Out.toByteArray();
            byte[] b2 = b2Out.toByteArray();

            return Arrays.equals(b1, b2);

        }
        catch (Exception e) {
            return false;
        }
    }


    /**
     * Only reached when seq is null; the shown constructor always stores the input, so the parsed
     * sequence is normally returned as is.
     */
    public DERObject getDERObject() {
        if (seq == null) {
            ASN1EncodableVector v = new ASN1EncodableVector();

            v.add(tbsCertList);
            v.add(sigAlgId);
            v.add(sig);

            seq = new DERSequence(v);
        }
        return seq;
    }


    public static CertificateList getInstance(ASN1TaggedObject obj, boolean explicit) {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);
        return new CertificateList(seq);
    }


    /**
     * Delegates to the TBSCertList, as do the update-time, revoked-entry and version getters
     * below.
     */
    public X509Name getIssuer() {
        return tbsCertList.getIssuer();
    }


    public Time getNextUpdate() {
        return tbsCertList.getNextUpdate();
    }


    public TBSCertList.CRLEntry[] getRevokedCertificates() {
        return tbsCertList.getRevokedCertificates();
    }


    public ASN1BitString getSignature() {
        return sig;
    }


    public AlgorithmIdentifier getSignatureAlgorithm() {
        return sigAlgId;
    }


    public TBSCertList getTBSCertList() {
        return tbsCertList;
    }


    public Time getThisUpdate() {
        return tbsCertList.getThisUpdate();
    }


    public int getVersion() {
        return tbsCertList.getVersion();
    }
}
