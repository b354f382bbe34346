package net.belrerix.crypto;

/**
 * Derives keys, IVs and MAC keys from a password, a salt and an iteration count.
 */
public abstract class PBEParametersGenerator
{
    protected byte[]    password;
    protected byte[]    salt;
    protected int       iterationCount;

    protected PBEParametersGenerator()
    {
    }

    public void init(
        byte[]  password,
        byte[]  salt,
        int     iterationCount)
    {
        this.password = password;
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    /**
     * @param keySize the key length in bits.
     * @return a KeyParameter.
     */
    public abstract CipherParameters generateDerivedParameters(int keySize);

    /**
     * @param keySize the key length in bits.
     * @param ivSize the IV length in bits.
     * @return a ParametersWithIV holding a KeyParameter.
     */
    public abstract CipherParameters generateDerivedParameters(int keySize, int ivSize);

    /**
     * @param keySize the MAC key length in bits.
     * @return a KeyParameter.
     */
    public abstract CipherParameters generateDerivedMacParameters(int keySize);

    /**
     * The PKCS#12 form of a password: the BMPString (big-endian UTF-16) of its characters
     * followed by a two-byte zero terminator.
     */
    public static byte[] PKCS12PasswordToBytes(
        String  password)
    {
        byte[] bytes = new byte[(password.length() + 1) * 2];
        for (int i = 0; i != password.length(); i++)
        {
            char c = password.charAt(i);
            bytes[i * 2] = (byte)(c >>> 8);
            bytes[i * 2 + 1] = (byte)c;
        }
        return bytes;
    }
}
