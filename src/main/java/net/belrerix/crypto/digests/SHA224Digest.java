package net.belrerix.crypto.digests;

/**
 * SHA-224 (FIPS 180-4), computed by the JDK.
 */
public class SHA224Digest
    extends JdkDigest
{
    public SHA224Digest()
    {
        super("SHA-224");
    }
}
