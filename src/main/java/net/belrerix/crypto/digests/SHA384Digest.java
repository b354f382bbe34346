package net.belrerix.crypto.digests;

/**
 * SHA-384 (FIPS 180-4), computed by the JDK.
 */
public class SHA384Digest
    extends JdkDigest
{
    public SHA384Digest()
    {
        super("SHA-384");
    }
}
