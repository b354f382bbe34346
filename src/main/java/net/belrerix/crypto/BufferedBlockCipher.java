package net.belrerix.crypto;

/**
 * Feeds a block cipher with input of any length, one whole block at a time. Input is held
 * back until a block is full and more input follows, so the last block always reaches
 * doFinal; here doFinal takes only whole blocks (no padding).
 */
public class BufferedBlockCipher
{
    protected BlockCipher   cipher;
    protected byte[]        buf;
    protected int           bufOff;
    protected boolean       forEncryption;

    protected BufferedBlockCipher(
        BlockCipher     cipher)
    {
        this.cipher = cipher;
        this.buf = new byte[cipher.getBlockSize()];
        this.bufOff = 0;
    }

    public void init(
        boolean             forEncryption,
        CipherParameters    params)
        throws IllegalArgumentException
    {
        this.forEncryption = forEncryption;
        this.bufOff = 0;
        cipher.init(forEncryption, params);
    }

    /**
     * Processes len bytes of in[inOff]; output goes to out[outOff].
     *
     * @return the number of bytes written to out.
     */
    public int processBytes(
        byte[]  in,
        int     inOff,
        int     len,
        byte[]  out,
        int     outOff)
        throws DataLengthException
    {
        int written = 0;
        while (len > 0)
        {
            if (bufOff == buf.length)
            {
                written += cipher.processBlock(buf, 0, out, outOff + written);
                bufOff = 0;
            }
            int n = Math.min(len, buf.length - bufOff);
            System.arraycopy(in, inOff, buf, bufOff, n);
            bufOff += n;
            inOff += n;
            len -= n;
        }
        return written;
    }

    /**
     * Processes the held back input, which must be empty or one whole block.
     *
     * @return the number of bytes written to out.
     */
    public int doFinal(
        byte[]  out,
        int     outOff)
        throws DataLengthException, InvalidCipherTextException
    {
        int written = 0;
        if (bufOff != 0)
        {
            if (bufOff != buf.length)
            {
                throw new DataLengthException("data not block size aligned");
            }
            written = cipher.processBlock(buf, 0, out, outOff);
        }
        bufOff = 0;
        return written;
    }
}
