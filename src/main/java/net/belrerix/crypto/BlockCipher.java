package net.belrerix.crypto;

/**
 * A cipher working on one block at a time.
 */
public interface BlockCipher
{
    public void init(boolean forEncryption, CipherParameters params)
        throws IllegalArgumentException;

    public int getBlockSize();

    /**
     * Processes the block at in[inOff] into out[outOff].
     *
     * @return the number of bytes written (the block size).
     */
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
        throws DataLengthException;
}
