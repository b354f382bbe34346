package net.belrerix.crypto.encodings;

import java.security.SecureRandom;

import net.belrerix.crypto.AsymmetricBlockCipher;
import net.belrerix.crypto.CipherParameters;
import net.belrerix.crypto.DataLengthException;
import net.belrerix.crypto.InvalidCipherTextException;

/**
 * PKCS#1 v1.5 encryption padding (RFC 8017 7.2, EME-PKCS1-v1_5) over a raw RSA engine:
 * EM = 0x00 || 0x02 || PS || 0x00 || M, with PS at least 8 random non-zero bytes.
 * The engine works on EM without its leading zero byte.
 */
public class PKCS1Encoding
    implements AsymmetricBlockCipher
{
    private static final int HEADER_LENGTH = 10;    // 0x02, 8 bytes of PS, 0x00

    private AsymmetricBlockCipher   engine;
    private boolean                 forEncryption;
    private SecureRandom            random;

    public PKCS1Encoding(
        AsymmetricBlockCipher   cipher)
    {
        this.engine = cipher;
    }

    public void init(
        boolean             forEncryption,
        CipherParameters    params)
    {
        this.forEncryption = forEncryption;
        if (forEncryption && random == null)
        {
            random = new SecureRandom();
        }
        engine.init(forEncryption, params);
    }

    /**
     * @return for encryption the longest message (k - 11 bytes), else the engine's input.
     */
    public int getInputBlockSize()
    {
        int size = engine.getInputBlockSize();
        return forEncryption ? size - HEADER_LENGTH : size;
    }

    /**
     * @return for decryption the longest message (k - 11 bytes), else the engine's output.
     */
    public int getOutputBlockSize()
    {
        int size = engine.getOutputBlockSize();
        return forEncryption ? size : size - HEADER_LENGTH;
    }

    public byte[] processBlock(
        byte[]  in,
        int     inOff,
        int     len)
        throws InvalidCipherTextException
    {
        return forEncryption ? encodeBlock(in, inOff, len) : decodeBlock(in, inOff, len);
    }

    private byte[] encodeBlock(
        byte[]  in,
        int     inOff,
        int     len)
        throws InvalidCipherTextException
    {
        if (len > getInputBlockSize())
        {
            throw new DataLengthException("input data too large");
        }

        byte[] block = new byte[engine.getInputBlockSize()];
        int psEnd = block.length - len - 1;     // index of the 0x00 separator
        block[0] = 0x02;
        for (int i = 1; i < psEnd; i++)
        {
            byte b;
            do
            {
                b = (byte)random.nextInt();
            }
            while (b == 0);
            block[i] = b;
        }
        block[psEnd] = 0x00;
        System.arraycopy(in, inOff, block, psEnd + 1, len);

        return engine.processBlock(block, 0, block.length);
    }

    private byte[] decodeBlock(
        byte[]  in,
        int     inOff,
        int     len)
        throws InvalidCipherTextException
    {
        byte[] block = engine.processBlock(in, inOff, len);

        // a block longer than the engine's output means EM did not start with 0x00
        if (block.length != engine.getOutputBlockSize() || block[0] != 0x02)
        {
            throw new InvalidCipherTextException("unknown block type");
        }

        int sep = 1;
        while (sep < block.length && block[sep] != 0)
        {
            sep++;
        }
        if (sep == block.length || sep < HEADER_LENGTH - 1)
        {
            throw new InvalidCipherTextException("block incorrect");
        }

        byte[] result = new byte[block.length - sep - 1];
        System.arraycopy(block, sep + 1, result, 0, result.length);
        return result;
    }
}
