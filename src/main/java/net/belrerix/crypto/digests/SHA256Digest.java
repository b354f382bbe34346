package net.belrerix.crypto.digests;

/**
 * SHA-256 (FIPS 180-4), computed by the JDK.
 */
public class SHA256Digest
    extends JdkDigest
{
    public SHA256Digest()
    {
        super("SHA-256");
    }
}
