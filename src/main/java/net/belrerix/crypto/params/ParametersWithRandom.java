/*
 * Pairs a set of cipher parameters with a SecureRandom, so a caller such as RSASigner.init can
 * unwrap the inner parameters. When no random source was supplied, getRandom creates one and then
 * hands back that same instance on every later call.
 */
package net.belrerix.crypto.params;

import java.security.SecureRandom;

import net.belrerix.crypto.CipherParameters;

public class ParametersWithRandom
    implements CipherParameters
{
    private CipherParameters    parameters;
    private SecureRandom        random = null;

    /**
     * The random source is created lazily on first use.
     */
    public ParametersWithRandom(
        CipherParameters    parameters)
    {
        this.parameters = parameters;
    }

    public ParametersWithRandom(
        CipherParameters    parameters,
        SecureRandom        random)
    {
        this.random = random;
        this.parameters = parameters;
    }

    public CipherParameters getParameters()
    {
        return parameters;
    }

    public SecureRandom getRandom()
    {
        if (random == null)
            random = new SecureRandom();
        return random;
    }
}
