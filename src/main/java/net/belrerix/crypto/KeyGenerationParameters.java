package net.belrerix.crypto;

import java.security.SecureRandom;

/**
 * The source of randomness and the key strength (in bits) for a key generator.
 */
public class KeyGenerationParameters
{
    private SecureRandom    random;
    private int             strength;

    public KeyGenerationParameters(
        SecureRandom    random,
        int             strength)
    {
        this.random = random;
        this.strength = strength;
    }

    public KeyGenerationParameters(
        int             strength)
    {
        this(null, strength);
    }
}
