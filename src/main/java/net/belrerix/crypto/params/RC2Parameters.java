package net.belrerix.crypto.params;

/**
 * An RC2 key with its effective key length in bits (RFC 2268), which may differ from the
 * length of the key bytes.
 */
public class RC2Parameters
    extends KeyParameter
{
    private int     bits;

    public RC2Parameters(
        byte[]  key,
        int     bits)
    {
        super(key);
        this.bits = bits;
    }

    public int getEffectiveKeyBits()
    {
        return bits;
    }
}
