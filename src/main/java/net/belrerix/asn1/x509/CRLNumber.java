/*
 * A non-negative DER integer: zero is accepted, and any negative value is rejected after the
 * superclass has been built.
 */
package net.belrerix.asn1.x509;

import java.math.BigInteger;

import net.belrerix.asn1.DERInteger;

public class CRLNumber extends DERInteger{

    public CRLNumber(BigInteger number) {
        super(number);

        if (number.signum() < 0) {
            throw new IllegalArgumentException("bad crlnumber");
        }
    }


    public BigInteger getCRLNumber() {
        return getValue();
    }
}
