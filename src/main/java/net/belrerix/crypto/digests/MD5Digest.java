package net.belrerix.crypto.digests;

/**
 * MD5 (RFC 1321), computed by the JDK.
 */
public class MD5Digest
    extends JdkDigest
{
    public MD5Digest()
    {
        super("MD5");
    }
}
