package net.belrerix.crypto.digests;

import net.belrerix.crypto.Digest;

/**
 * MD4 (RFC 1320). The JDK has no MD4, so the rounds are done by the bcprov digest, used
 * directly rather than through a registered provider.
 */
public class MD4Digest
    implements Digest
{
    private org.bouncycastle.crypto.digests.MD4Digest   md =
        new org.bouncycastle.crypto.digests.MD4Digest();

    public int getDigestSize()
    {
        return md.getDigestSize();
    }

    public void update(
        byte    in)
    {
        md.update(in);
    }

    public void update(
        byte[]  in,
        int     inOff,
        int     len)
    {
        md.update(in, inOff, len);
    }

    public int doFinal(
        byte[]  out,
        int     outOff)
    {
        return md.doFinal(out, outOff);
    }

    public void reset()
    {
        md.reset();
    }
}
