/*
 * Wraps inner parameters, usually a key, with an IV for a chaining mode; the mode passes
 * getParameters on to its block cipher.
 */
package net.belrerix.crypto.params;

import net.belrerix.crypto.CipherParameters;

/**
 * Cipher parameters (normally a key) with the IV of a chaining mode.
 */
public class ParametersWithIV
    implements CipherParameters
{
    private CipherParameters    parameters;
    private byte[]              iv;

    public ParametersWithIV(
        CipherParameters    parameters,
        byte[]              iv)
    {
        this.parameters = parameters;
        // Copied, so later changes to the caller's array leave the IV unchanged.
        this.iv = new byte[iv.length];
        System.arraycopy(iv, 0, this.iv, 0, iv.length);
    }

    public CipherParameters getParameters()
    {
        return parameters;
    }

    public byte[] getIV()
    {
        return iv;
    }
}
