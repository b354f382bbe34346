package net.belrerix.crypto.digests;

/**
 * SHA-1 (FIPS 180-4), computed by the JDK.
 */
public class SHA1Digest
    extends JdkDigest
{
    public SHA1Digest()
    {
        super("SHA-1");
    }
}
