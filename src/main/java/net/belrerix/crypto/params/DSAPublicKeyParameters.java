/*
 * Pairs the public value y with the domain parameters it belongs to; verification reads p, q and g
 * from getParameters and y from getY.
 */
package net.belrerix.crypto.params;

import java.math.BigInteger;

import net.belrerix.crypto.CipherParameters;

/**
 * A DSA public key y with its domain parameters.
 */
public class DSAPublicKeyParameters
    implements CipherParameters
{
    private BigInteger      y;
    private DSAParameters   params;

    public DSAPublicKeyParameters(
        BigInteger      y,
        DSAParameters   params)
    {
        this.y = y;
        this.params = params;
    }

    public BigInteger getY()
    {
        return y;
    }

    public DSAParameters getParameters()
    {
        return params;
    }
}
