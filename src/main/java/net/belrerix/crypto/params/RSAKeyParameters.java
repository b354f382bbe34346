/*
 * Holds an RSA modulus and one exponent, public or private as the constructor flag says;
 * getExponent returns whichever exponent was given, with no checks on the values.
 */
package net.belrerix.crypto.params;

import java.math.BigInteger;

import net.belrerix.crypto.CipherParameters;

/**
 * An RSA key: the modulus and the public or private exponent.
 */
public class RSAKeyParameters
    implements CipherParameters
{
    private boolean     privateKey;
    private BigInteger  modulus;
    private BigInteger  exponent;

    public RSAKeyParameters(
        boolean     isPrivate,
        BigInteger  modulus,
        BigInteger  exponent)
    {
        this.privateKey = isPrivate;
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getExponent()
    {
        return exponent;
    }
}
