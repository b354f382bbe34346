/*
 * Computes an HMAC over any Digest by keeping one digest instance primed with the inner padded
 * key. init builds both padded keys and feeds the inner one into the digest. update streams
 * message bytes into that digest. doFinal finishes the inner hash, hashes the outer pad with it,
 * then feeds the inner pad again so the next message needs no new init. The two pad arrays hold
 * key material between calls, and only init rebuilds them.
 */
package net.belrerix.crypto.macs;

import net.belrerix.crypto.CipherParameters;
import net.belrerix.crypto.Digest;
import net.belrerix.crypto.Mac;
import net.belrerix.crypto.digests.MD2Digest;
import net.belrerix.crypto.digests.SHA384Digest;
import net.belrerix.crypto.digests.SHA512Digest;
import net.belrerix.crypto.params.KeyParameter;

/**
 * HMAC (RFC 2104) over a digest: H((K ^ opad) || H((K ^ ipad) || text)), where K is the key
 * (hashed first if longer than the digest's block) padded with zeros to the block length.
 */
public class HMac
    implements Mac
{
    private static final byte IPAD = (byte)0x36;
    private static final byte OPAD = (byte)0x5C;

    private Digest  digest;
    private int     digestSize;
    private int     blockLength;
    private byte[]  inputPad;
    private byte[]  outputPad;

    public HMac(
        Digest  digest)
    {
        this.digest = digest;
        this.digestSize = digest.getDigestSize();
        this.blockLength = blockLength(digest);
        this.inputPad = new byte[blockLength];
        this.outputPad = new byte[blockLength];
    }

    /**
     * The block length in bytes of the digest's compression function (the B of RFC 2104).
     */
    private static int blockLength(
        Digest  digest)
    {
        if (digest instanceof SHA384Digest || digest instanceof SHA512Digest)
        {
            return 128;
        }
        if (digest instanceof MD2Digest)
        {
            return 16;
        }
        return 64;  // MD4, MD5, SHA-1, SHA-224, SHA-256
    }

    public Digest getUnderlyingDigest()
    {
        return digest;
    }

    public void init(
        CipherParameters    params)
    {
        if (!(params instanceof KeyParameter))
        {
            throw new IllegalArgumentException("HMac needs a KeyParameter");
        }
        byte[] key = ((KeyParameter)params).getKey();

        // Reset drops any message data fed since the last doFinal, so a re-init always starts a
        // fresh inner hash.
        digest.reset();
        // Cleared because a shorter key must be zero padded, and the array still holds the last
        // key's pad.
        for (int i = 0; i < blockLength; i++)
        {
            inputPad[i] = 0;
        }
        // Example with SHA-1: a 100-byte key exceeds the 64-byte block, so its 20-byte hash fills
        // inputPad[0..19] and the other 44 bytes stay zero.
        if (key.length > blockLength)
        {
            digest.update(key, 0, key.length);
            digest.doFinal(inputPad, 0);
        }
        else
        {
            System.arraycopy(key, 0, inputPad, 0, key.length);
        }

        for (int i = 0; i < blockLength; i++)
        {
            outputPad[i] = (byte)(inputPad[i] ^ OPAD);
            inputPad[i] = (byte)(inputPad[i] ^ IPAD);
        }

        digest.update(inputPad, 0, blockLength);
    }

    public int getMacSize()
    {
        return digestSize;
    }

    public void update(
        byte[]  in,
        int     inOff,
        int     len)
    {
        digest.update(in, inOff, len);
    }

    public int doFinal(
        byte[]  out,
        int     outOff)
    {
        byte[] inner = new byte[digestSize];
        digest.doFinal(inner, 0);

        digest.update(outputPad, 0, blockLength);
        digest.update(inner, 0, digestSize);
        int len = digest.doFinal(out, outOff);

        // Re-primes the digest, which the doFinal just before left empty, with the inner pad so
        // the same key serves the next message.
        digest.update(inputPad, 0, blockLength);
        return len;
    }
}
