/*
 * Holds the DSA domain parameters as given, with no checks: p the prime modulus, q the subgroup
 * order and g the generator, read back through getters.
 */
package net.belrerix.crypto.params;

import java.math.BigInteger;

/**
 * The DSA domain parameters p, q and g.
 */
public class DSAParameters
{
    private BigInteger  p;
    private BigInteger  q;
    private BigInteger  g;

    public DSAParameters(
        BigInteger  p,
        BigInteger  q,
        BigInteger  g)
    {
        this.p = p;
        this.q = q;
        this.g = g;
    }

    public BigInteger getP()
    {
        return p;
    }

    public BigInteger getQ()
    {
        return q;
    }

    public BigInteger getG()
    {
        return g;
    }
}
