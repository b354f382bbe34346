package net.belrerix.crypto.params;

import net.belrerix.crypto.CipherParameters;

/**
 * A secret key.
 */
public class KeyParameter
    implements CipherParameters
{
    private byte[]  key;

    public KeyParameter(
        byte[]  key)
    {
        this.key = new byte[key.length];
        System.arraycopy(key, 0, this.key, 0, key.length);
    }

    /**
     * @return the key itself (not a copy), so a caller can clear it after use.
     */
    public byte[] getKey()
    {
        return key;
    }
}
