package net.belrerix.crypto;

/**
 * A message authentication code.
 */
public interface Mac
{
    public void init(CipherParameters params)
        throws IllegalArgumentException;

    public int getMacSize();

    public void update(byte[] in, int inOff, int len);

    /**
     * Writes getMacSize() bytes of MAC at out[outOff] and resets the MAC to its keyed state.
     *
     * @return the number of bytes written.
     */
    public int doFinal(byte[] out, int outOff);
}
