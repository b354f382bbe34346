package net.belrerix.crypto.params;

/**
 * DES key helpers.
 */
public class DESParameters
{
    /**
     * Sets the low bit of every byte of a DES (or DESede) key so that each byte has an odd
     * number of one bits, as FIPS 46-3 asks of DES keys.
     */
    public static void setOddParity(
        byte[]  bytes)
    {
        for (int i = 0; i < bytes.length; i++)
        {
            int b = bytes[i] & 0xfe;
            if ((Integer.bitCount(b) & 1) == 0)
            {
                b |= 1;
            }
            bytes[i] = (byte)b;
        }
    }
}
