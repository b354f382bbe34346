package net.belrerix.util.encoders;

/**
 * PEM text (RFC 7468): Base64 between "-----BEGIN label-----" and "-----END label-----".
 */
public class PEM
{
    /**
     * Decodes the first block with the given label; text before and after it is ignored.
     *
     * @return the decoded bytes, or null if there is no such block or its body is not Base64.
     */
    public static byte[] decode(
        String  data,
        String  label)
    {
        String begin = "-----BEGIN " + label + "-----";
        String end = "-----END " + label + "-----";

        int start = data.indexOf(begin);
        if (start < 0)
        {
            return null;
        }
        start += begin.length();
        int stop = data.indexOf(end, start);
        if (stop < 0)
        {
            return null;
        }
        return Base64.decode(data.substring(start, stop));
    }

    /**
     * Encodes len bytes of data from off as a PEM block, lines ended by CRLF.
     *
     * @param flags the Base64 flags of the body (0: padded, lines of 64 characters).
     */
    public static String encode(
        String  label,
        byte[]  data,
        int     off,
        int     len,
        int     flags)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("-----BEGIN ").append(label).append("-----\r\n");
        sb.append(Base64.encodeToString(data, off, len, flags)).append("\r\n");
        sb.append("-----END ").append(label).append("-----\r\n");
        return sb.toString();
    }
}
