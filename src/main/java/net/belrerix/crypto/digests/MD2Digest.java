package net.belrerix.crypto.digests;

/**
 * MD2 (RFC 1319), computed by the JDK.
 */
public class MD2Digest
    extends JdkDigest
{
    public MD2Digest()
    {
        super("MD2");
    }
}
