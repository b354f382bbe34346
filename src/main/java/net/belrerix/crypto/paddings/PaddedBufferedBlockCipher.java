/*
 * Encrypts or decrypts the last block of a buffered stream, adding or stripping PKCS#7 padding,
 * with the buffer, offset, direction and cipher that the base class keeps.
 */
package net.belrerix.crypto.paddings;

import net.belrerix.crypto.BlockCipher;
import net.belrerix.crypto.BufferedBlockCipher;
import net.belrerix.crypto.DataLengthException;
import net.belrerix.crypto.InvalidCipherTextException;

/**
 * A BufferedBlockCipher with PKCS#7 padding (RFC 5652 6.3): encryption appends n bytes of
 * value n (1 to the block size, a whole block when the input is block aligned), decryption
 * checks and removes them.
 */
public class PaddedBufferedBlockCipher
    extends BufferedBlockCipher
{
    public PaddedBufferedBlockCipher(
        BlockCipher cipher)
    {
        super(cipher);
    }

    public int doFinal(
        byte[]  out,
        int     outOff)
        throws DataLengthException, InvalidCipherTextException
    {
        int blockSize = buf.length;
        int written = 0;

        if (forEncryption)
        {
            // A full buffered block is encrypted first, so the padding then fills a whole new
            // block: with 16-byte blocks, 16 bytes of 0x10.
            if (bufOff == blockSize)
            {
                written = cipher.processBlock(buf, 0, out, outOff);
                bufOff = 0;
            }
            // Example: 5 bytes buffered in a 16-byte block gives 11 bytes of 0x0B.
            byte pad = (byte)(blockSize - bufOff);
            while (bufOff < blockSize)
            {
                buf[bufOff++] = pad;
            }
            written += cipher.processBlock(buf, 0, out, outOff + written);
            bufOff = 0;
            return written;
        }

        if (bufOff != blockSize)
        {
            // Reset before throwing so the object can be used again.
            bufOff = 0;
            throw new DataLengthException("last block incomplete in decryption");
        }
        bufOff = 0;
        cipher.processBlock(buf, 0, buf, 0);

        // Masked so the byte reads as unsigned; a count of 4 leaves 12 plaintext bytes.
        int count = buf[blockSize - 1] & 0xff;
        if (count < 1 || count > blockSize)
        {
            throw new InvalidCipherTextException("pad block corrupted");
        }
        // Every pad byte must equal count, not just the last one.
        for (int i = blockSize - count; i < blockSize; i++)
        {
            if ((buf[i] & 0xff) != count)
            {
                throw new InvalidCipherTextException("pad block corrupted");
            }
        }
        written = blockSize - count;
        System.arraycopy(buf, 0, out, outOff, written);
        return written;
    }
}
