package net.belrerix.asn1.x509;

import java.math.BigInteger;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERBoolean;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;

/**
 * The basicConstraints extension.
 * <pre>
 * BasicConstraints ::= SEQUENCE {
 *      cA                      BOOLEAN DEFAULT FALSE,
 *      pathLenConstraint       INTEGER (0..MAX) OPTIONAL }
 * </pre>
 */
public class BasicConstraints implements DEREncodable {

    private ASN1Sequence seq;

    /**
     * Absent cA means false (DEFAULT FALSE).
     */
    private boolean cA = false;

    private DERInteger pathLenConstraint = null;

    /**
     * Accepts 0 to 2 elements: an optional BOOLEAN, then an optional INTEGER. The range of the
     * INTEGER is left to the caller.
     */
    public BasicConstraints(ASN1Sequence seq) {
        if (seq.size() > 2) {
            throw new IllegalArgumentException("bad Sequence");
        }

        int pos = 0;
        if (pos < seq.size() && seq.getObjectAt(pos) instanceof DERBoolean) {
            cA = ((DERBoolean) seq.getObjectAt(pos)).isTrue();
            pos++;
        }
        if (pos < seq.size() && seq.getObjectAt(pos) instanceof DERInteger) {
            pathLenConstraint = (DERInteger) seq.getObjectAt(pos);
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
     * Null when the constraint is absent.
     */
    public BigInteger getPathLenConstraint() {
        if (pathLenConstraint == null) {
            return null;
        }
        return pathLenConstraint.getValue();
    }

    public boolean isCA() {
        return cA;
    }
}
