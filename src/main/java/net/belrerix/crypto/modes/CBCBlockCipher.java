package net.belrerix.crypto.modes;

import net.belrerix.crypto.BlockCipher;
import net.belrerix.crypto.CipherParameters;
import net.belrerix.crypto.DataLengthException;
import net.belrerix.crypto.params.ParametersWithIV;

/**
 * Cipher block chaining (NIST SP 800-38A) over a block cipher: each plaintext block is
 * XORed with the previous ciphertext block (the IV for the first one) before encryption.
 */
public class CBCBlockCipher
    implements BlockCipher
{
    private BlockCipher cipher;
    private int         blockSize;
    private byte[]      cbcV;
    private byte[]      cbcNextV;
    private boolean     encrypting;

    public CBCBlockCipher(
        BlockCipher cipher)
    {
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
        this.cbcV = new byte[blockSize];
        this.cbcNextV = new byte[blockSize];
    }

    /**
     * Takes a ParametersWithIV (IV of one block, key for the underlying cipher); with any
     * other parameters the IV is all zeros.
     */
    public void init(
        boolean             forEncryption,
        CipherParameters    params)
        throws IllegalArgumentException
    {
        this.encrypting = forEncryption;
        if (params instanceof ParametersWithIV)
        {
            ParametersWithIV ivParam = (ParametersWithIV)params;
            byte[] iv = ivParam.getIV();
            if (iv.length != blockSize)
            {
                throw new IllegalArgumentException("initialisation vector must be the same length as block size");
            }
            System.arraycopy(iv, 0, cbcV, 0, blockSize);
            cipher.init(forEncryption, ivParam.getParameters());
        }
        else
        {
            for (int i = 0; i < blockSize; i++)
            {
                cbcV[i] = 0;
            }
            cipher.init(forEncryption, params);
        }
    }

    public int getBlockSize()
    {
        return blockSize;
    }

    public int processBlock(
        byte[]  in,
        int     inOff,
        byte[]  out,
        int     outOff)
        throws DataLengthException
    {
        if (encrypting)
        {
            for (int i = 0; i < blockSize; i++)
            {
                cbcV[i] ^= in[inOff + i];
            }
            int length = cipher.processBlock(cbcV, 0, out, outOff);
            System.arraycopy(out, outOff, cbcV, 0, blockSize);
            return length;
        }
        else
        {
            // keep the ciphertext block first: out may be the same array as in
            System.arraycopy(in, inOff, cbcNextV, 0, blockSize);
            int length = cipher.processBlock(in, inOff, out, outOff);
            for (int i = 0; i < blockSize; i++)
            {
                out[outOff + i] ^= cbcV[i];
            }
            byte[] tmp = cbcV;
            cbcV = cbcNextV;
            cbcNextV = tmp;
            return length;
        }
    }
}
