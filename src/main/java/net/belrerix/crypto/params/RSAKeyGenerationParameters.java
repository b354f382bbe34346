/*
 * Carries the settings an RSA key generator reads: the random source and key strength held by the
 * superclass, plus a public exponent and a certainty value. Constructors that take no exponent
 * fill in a fixed default. Every constructor except the one taking a certainty argument stores -1
 * for certainty.
 */
package net.belrerix.crypto.params;

import java.math.BigInteger;
import java.security.SecureRandom;

import net.belrerix.crypto.KeyGenerationParameters;

public class RSAKeyGenerationParameters
    extends KeyGenerationParameters
{
    private BigInteger  publicExponent;
    private int         certainty;

    public RSAKeyGenerationParameters(
        SecureRandom rnd,
        int          strength)
    {
        super(rnd, strength);

        this.publicExponent = BigInteger.valueOf(0x10001);  // 65537
        this.certainty = -1;
    }
    
    /**
     * Passes only the strength to the superclass, so no SecureRandom is handed over from here.
     */
    public RSAKeyGenerationParameters(
    		int          strength)
    {
        super(strength);

        this.publicExponent = BigInteger.valueOf(0x10001);  // 65537
        this.certainty = -1;
    }        
        
    public RSAKeyGenerationParameters(
        BigInteger  publicExponent,
        int         strength)
    {
        super(strength);

        // The exponent is stored as given; no check of its value is made here.
        this.publicExponent = publicExponent;
        this.certainty = -1;
    }
    
    public RSAKeyGenerationParameters(
            BigInteger  publicExponent,
            SecureRandom rnd,
            int         strength)
    {
        super(rnd, strength);

        this.publicExponent = publicExponent;
        this.certainty = -1;
    }

    public RSAKeyGenerationParameters(
        BigInteger  publicExponent,
        SecureRandom rnd,
        int         strength,
        int         certainty)
    {
        super(rnd, strength);

        this.publicExponent = publicExponent;
        this.certainty = certainty;
    }

    public int getCertainty()
    {
        return certainty;
    }

    public BigInteger getPublicExponent()
    {
        return publicExponent;
    }
}
