package net.belrerix.crypto.engines;

/**
 * AES (FIPS 197) with 128, 192 or 256 bit keys; 16 byte blocks.
 */
public class AESEngine
    extends JdkBlockEngine
{
    public AESEngine()
    {
        super("AES", 16);
    }
}
