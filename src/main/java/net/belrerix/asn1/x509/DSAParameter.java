/*
 * Holds the three DSA domain integers and maps them to and from a sequence ordered p, q, g.
 * Parsing checks that all three elements are integers before assigning any field. The BigInteger
 * constructor leaves seq null, so the encoding is built on first request. Equality compares the
 * integer objects themselves, not encodings.
 */
package net.belrerix.asn1.x509;

import java.math.BigInteger;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;

public class DSAParameter implements DEREncodable {
    /**
     * Declared as g, p, q, but both parsing and encoding use the order p, q, g.
     */
    DERInteger      g;
    DERInteger      p;
    DERInteger      q;

    private ASN1Sequence    seq = null;


    public DSAParameter(ASN1Sequence _seq) {
        // Exactly three elements, each a DERInteger; all are checked first, so a bad third element
        // leaves no field partly set.
        if (_seq.size() != 3) {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (!(_seq.getObjectAt(0) instanceof DERInteger)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        if (!(_seq.getObjectAt(1) instanceof DERInteger)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        if (!(_seq.getObjectAt(2) instanceof DERInteger)) {
            throw new IllegalArgumentException("bad Sequence");
        }

        p = (DERInteger)_seq.getObjectAt(0);
        q = (DERInteger)_seq.getObjectAt(1);
        g = (DERInteger)_seq.getObjectAt(2);

        seq = _seq;
    }


    public DSAParameter(BigInteger p, BigInteger q, BigInteger g) {
        this.p = new DERInteger(p);
        this.q = new DERInteger(q);
        this.g = new DERInteger(g);
    }


    /**
     * Compares p, then q, then g, stopping at the first mismatch.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DSAParameter)) {
            return false;
        }

        DSAParameter  other = (DSAParameter)o;

        if (!this.p.equals(other.p)) {
            return false;
        }

        if (!this.q.equals(other.q)) {
            return false;
        }

        return this.g.equals(other.g);
    }
    
    
    public DERObject getDERObject() {
        // Built once in p, q, g order and cached in seq for later calls.
        if (seq == null) {
            ASN1EncodableVector v = new ASN1EncodableVector();

            v.add(p);
            v.add(q);
            v.add(g);

            seq = new DERSequence(v);
        }
        return seq;
    }


    public BigInteger getG() {
        return g.getValue();
    }

    public static DSAParameter getInstance(ASN1TaggedObject obj, boolean explicit) {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);
        return new DSAParameter(seq);
    }


    public BigInteger getP() {
        return p.getValue();
    }


    public BigInteger getQ() {
        return q.getValue();
    }
}
