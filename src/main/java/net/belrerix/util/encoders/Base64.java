package net.belrerix.util.encoders;

/**
 * Base64 (RFC 4648 section 4, the standard alphabet with '=' padding).
 * <p>
 * flags, a sum of:
 * <ul>
 * <li>1: no line breaks. Without it the text is broken into lines of 64 characters
 * separated by CRLF, as in PEM.</li>
 * <li>2: optional padding. Decoding takes text with or without the trailing '='; without
 * this flag it wants the padding. Encoding always pads (RFC 6960 A.1 puts padded Base64 in
 * an OCSP GET URL).</li>
 * </ul>
 * Decoding skips spaces, tabs, CR and LF, and fails on any other character outside the
 * alphabet.
 */
public class Base64
{
    private static final int NO_WRAP = 1;
    private static final int NO_PADDING = 2;
    private static final int LINE_LENGTH = 64;

    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private static final byte[] VALUES = new byte[128];

    static
    {
        for (int i = 0; i < VALUES.length; i++)
        {
            VALUES[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++)
        {
            VALUES[ALPHABET[i]] = (byte)i;
        }
    }

    /**
     * Encodes data with flags 0 (padded, lines of 64 characters).
     *
     * @return the ASCII bytes of the text.
     */
    public static byte[] encode(
        byte[]  data)
    {
        String s = encodeToString(data, 0, data.length, 0);
        byte[] out = new byte[s.length()];
        for (int i = 0; i < out.length; i++)
        {
            out[i] = (byte)s.charAt(i);
        }
        return out;
    }

    /**
     * Encodes len bytes of data from off.
     *
     * @param flags see the class comment.
     */
    public static String encodeToString(
        byte[]  data,
        int     off,
        int     len,
        int     flags)
    {
        StringBuffer sb = new StringBuffer((len + 2) / 3 * 4);
        for (int i = 0; i < len; i += 3)
        {
            int n = Math.min(3, len - i);
            int b0 = data[off + i] & 0xff;
            int b1 = (n > 1) ? data[off + i + 1] & 0xff : 0;
            int b2 = (n > 2) ? data[off + i + 2] & 0xff : 0;

            sb.append(ALPHABET[b0 >>> 2]);
            sb.append(ALPHABET[((b0 << 4) | (b1 >>> 4)) & 0x3f]);
            if (n > 1)
            {
                sb.append(ALPHABET[((b1 << 2) | (b2 >>> 6)) & 0x3f]);
            }
            else
            {
                sb.append('=');
            }
            if (n > 2)
            {
                sb.append(ALPHABET[b2 & 0x3f]);
            }
            else
            {
                sb.append('=');
            }
        }

        if ((flags & NO_WRAP) != 0 || sb.length() <= LINE_LENGTH)
        {
            return sb.toString();
        }

        StringBuffer lines = new StringBuffer(sb.length() + sb.length() / LINE_LENGTH * 2);
        for (int i = 0; i < sb.length(); i += LINE_LENGTH)
        {
            if (i > 0)
            {
                lines.append("\r\n");
            }
            lines.append(sb.substring(i, Math.min(i + LINE_LENGTH, sb.length())));
        }
        return lines.toString();
    }

    /**
     * @return the most bytes that len characters of Base64 text can decode to.
     */
    public static int getDecodedLength(
        int     len)
    {
        return (len + 3) / 4 * 3;
    }

    /**
     * Decodes the text into out from off; out must hold getDecodedLength(data.length())
     * bytes.
     *
     * @param flags see the class comment.
     * @return the number of bytes written, or -1 if the text is not valid Base64.
     */
    public static int decode(
        String  data,
        byte[]  out,
        int     off,
        int     flags)
    {
        int acc = 0;
        int bits = 0;
        int count = 0;      // alphabet characters
        int pad = 0;        // '=' characters
        int pos = off;

        for (int i = 0; i < data.length(); i++)
        {
            char ch = data.charAt(i);
            if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')
            {
                continue;
            }
            if (ch == '=')
            {
                pad++;
                continue;
            }
            if (pad > 0 || ch >= 128 || VALUES[ch] < 0)
            {
                return -1;
            }

            acc = (acc << 6) | VALUES[ch];
            bits += 6;
            count++;
            if (bits >= 8)
            {
                bits -= 8;
                out[pos++] = (byte)(acc >> bits);
                acc &= (1 << bits) - 1;
            }
        }

        if (count % 4 == 1 || pad > 2)
        {
            return -1;
        }
        if ((pad > 0 || (flags & NO_PADDING) == 0) && (count + pad) % 4 != 0)
        {
            return -1;
        }
        return pos - off;
    }

    /**
     * Decodes Base64 text (flags 0).
     *
     * @return the decoded bytes, or null if the text is not valid Base64.
     */
    public static byte[] decode(
        String  data)
    {
        byte[] buf = new byte[getDecodedLength(data.length())];
        int len = decode(data, buf, 0, 0);
        if (len < 0)
        {
            return null;
        }
        byte[] out = new byte[len];
        System.arraycopy(buf, 0, out, 0, len);
        return out;
    }

    /**
     * Decodes Base64 text given as ASCII bytes (flags 0).
     *
     * @return the decoded bytes, or null if the text is not valid Base64.
     */
    public static byte[] decode(
        byte[]  data)
    {
        char[] chars = new char[data.length];
        for (int i = 0; i < data.length; i++)
        {
            chars[i] = (char)(data[i] & 0xff);
        }
        return decode(new String(chars));
    }
}
