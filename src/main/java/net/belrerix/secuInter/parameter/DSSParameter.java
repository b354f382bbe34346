/*
 * Stores the DSS domain integers p, q and g as an algorithm parameter. The constructor rejects any
 * value that is zero or negative, and the getters return the stored BigInteger objects.
 */
package net.belrerix.secuInter.parameter;

import java.math.BigInteger;

import net.belrerix.secuInter.AlgorithmParameter;

/**
 * DSS算法参数
 */
public class DSSParameter implements AlgorithmParameter
{
    private BigInteger g;
    private BigInteger p;
    private BigInteger q;
    
    public DSSParameter(BigInteger p, BigInteger q, BigInteger g)
    {
        if(p.signum() <= 0 || q.signum() <= 0 || g.signum() <=0)
        {
            throw new IllegalArgumentException("bad integer");
        }
        this.p = p;
        this.q = q;
        this.g = g;
    }

    public BigInteger getG() {
        return g;
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getQ() {
        return q;
    }
}
