package net.belrerix.crypto.engines;

/**
 * DES (FIPS 46-3) with an 8 byte key; 8 byte blocks.
 */
public class DESEngine
    extends JdkBlockEngine
{
    public DESEngine()
    {
        super("DES", 8);
    }
}
