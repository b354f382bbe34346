package net.belrerix.crypto;

/**
 * A cipher working byte by byte.
 */
public interface StreamCipher
{
    public void init(boolean forEncryption, CipherParameters params)
        throws IllegalArgumentException;

    /**
     * Processes len bytes of in[inOff] into out[outOff].
     *
     * @return the number of bytes written (len).
     */
    public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
        throws DataLengthException;
}
