package net.belrerix.crypto.digests;

/**
 * SHA-512 (FIPS 180-4), computed by the JDK.
 */
public class SHA512Digest
    extends JdkDigest
{
    public SHA512Digest()
    {
        super("SHA-512");
    }
}
