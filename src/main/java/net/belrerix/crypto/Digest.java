package net.belrerix.crypto;

/**
 * A message digest. doFinal writes the hash and resets the digest.
 */
public interface Digest
{
    public int getDigestSize();

    public void update(byte in);

    public void update(byte[] in, int inOff, int len);

    /**
     * Writes getDigestSize() bytes of hash at out[outOff] and resets the digest.
     *
     * @return the number of bytes written.
     */
    public int doFinal(byte[] out, int outOff);

    public void reset();
}
