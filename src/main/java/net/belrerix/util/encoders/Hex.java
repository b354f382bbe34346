/*
 * Turns len bytes of data from off into text of two lower case hex digits per byte, high digit
 * first.
 */
package net.belrerix.util.encoders;

/**
 * Hexadecimal text of bytes, two lower case digits per byte.
 */
public class Hex
{
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encodeToString(
        byte[]  data,
        int     off,
        int     len)
    {
        StringBuffer sb = new StringBuffer(len * 2);
        for (int i = off; i < off + len; i++)
        {
            // A negative byte widens with sign bits, so the mask keeps only the high nibble: 0xa8
            // gives 'a', then '8'.
            sb.append(DIGITS[(data[i] >>> 4) & 0x0f]);
            sb.append(DIGITS[data[i] & 0x0f]);
        }
        return sb.toString();
    }
}
