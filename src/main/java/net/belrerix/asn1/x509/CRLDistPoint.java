/*
 * Holds a list of DistributionPoint entries and produces its DER sequence form. Entries come
 * either from an array or from a parsed ASN1Sequence, whose raw sequence elements are converted to
 * DistributionPoint on the way in. When parsed, the input sequence is stored and returned
 * unchanged as the encoding; otherwise the encoding is built from dpseq on the first getDERObject
 * call. equals compares those encodings byte for byte.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSequence;

public class CRLDistPoint implements DEREncodable {

    /**
     * Entries in order; every element is a DistributionPoint, which getDistributionPoint relies on
     * when it casts.
     */
    ASN1EncodableVector             dpseq;

    /**
     * Cached encoding; null until built, or the input sequence when parsed.
     */
    ASN1Sequence        seq = null;


    /**
     * An empty array is accepted and gives an empty sequence; only the parsed form insists on at
     * least one entry.
     */
    public CRLDistPoint(DistributionPoint[] _points) {
        dpseq = new ASN1EncodableVector();
        for (int i = 0; i != _points.length; i++) {
            dpseq.add(_points[i]);
        }
    }


    /**
     * Rejects an empty sequence. Each element must already be a DistributionPoint or be a sequence
     * that is parsed into one; any other element rejects the whole input.
     */
    public CRLDistPoint(ASN1Sequence _seq) {
        dpseq = new ASN1EncodableVector();
        if (_seq.size() == 0) {
            throw new IllegalArgumentException("bad Sequence");
        }

        for (int i = 0; i < _seq.size(); i++) {
            if (!(_seq.getObjectAt(i) instanceof DistributionPoint) && !(_seq.getObjectAt(i) instanceof ASN1Sequence)) {
                throw new IllegalArgumentException("bad Sequence");
            }
            if (_seq.getObjectAt(i) instanceof ASN1Sequence) dpseq.add(new DistributionPoint((ASN1Sequence)_seq.getObjectAt(i)));
            else dpseq.add(_seq.getObjectAt(i));
        }

        seq = _seq;
    }


    public boolean equals(Object o) {
        if (o == null || !(o instanceof CRLDistPoint)) {
            return false;
        }

        CRLDistPoint other = (CRLDistPoint)o;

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


    public DERObject getDERObject() {
        if (seq == null) {
            seq = new DERSequence(dpseq);
        }
        return seq;
    }


    public DistributionPoint[] getDistributionPoint() {
        DistributionPoint[] dps = new DistributionPoint[dpseq.size()];
        for (int i = 0; i < dpseq.size(); i++) {
            dps[i] = (DistributionPoint) dpseq.get(i);
        }
        return dps;
    }


    public static CRLDistPoint getInstance(ASN1TaggedObject obj, boolean explicit) {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);
        return new CRLDistPoint(seq);
    }


    public int size() {
        return dpseq.size();
    }
}
