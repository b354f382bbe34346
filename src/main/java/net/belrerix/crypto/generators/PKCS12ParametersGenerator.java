package net.belrerix.crypto.generators;

import net.belrerix.crypto.CipherParameters;
import net.belrerix.crypto.Digest;
import net.belrerix.crypto.PBEParametersGenerator;
import net.belrerix.crypto.digests.MD2Digest;
import net.belrerix.crypto.digests.SHA384Digest;
import net.belrerix.crypto.digests.SHA512Digest;
import net.belrerix.crypto.params.KeyParameter;
import net.belrerix.crypto.params.ParametersWithIV;

/**
 * The PKCS#12 key derivation (RFC 7292 appendix B.2) over a digest. The password is the
 * PKCS#12 form made by PKCS12PasswordToBytes. The ID byte is 1 for a key, 2 for an IV and
 * 3 for a MAC key.
 */
public class PKCS12ParametersGenerator
    extends PBEParametersGenerator
{
    private static final int KEY_MATERIAL = 1;
    private static final int IV_MATERIAL = 2;
    private static final int MAC_MATERIAL = 3;

    private Digest  digest;
    private int     u;      // digest output length in bytes
    private int     v;      // digest block length in bytes

    public PKCS12ParametersGenerator(
        Digest  digest)
    {
        this.digest = digest;
        this.u = digest.getDigestSize();
        this.v = blockLength(digest);
    }

    private static int blockLength(
        Digest  digest)
    {
        if (digest instanceof SHA384Digest || digest instanceof SHA512Digest)
        {
            return 128;
        }
        if (digest instanceof MD2Digest)
        {
            return 16;
        }
        return 64;  // MD4, MD5, SHA-1, SHA-224, SHA-256
    }

    /**
     * Derives n bytes of the kind given by id (RFC 7292 B.2 steps 1 to 7).
     */
    private byte[] generateDerivedKey(
        int     id,
        int     n)
    {
        byte[] D = new byte[v];
        for (int i = 0; i != D.length; i++)
        {
            D[i] = (byte)id;
        }

        byte[] S = repeat(salt, v);
        byte[] P = repeat(password, v);
        byte[] I = new byte[S.length + P.length];
        System.arraycopy(S, 0, I, 0, S.length);
        System.arraycopy(P, 0, I, S.length, P.length);

        byte[] B = new byte[v];
        byte[] A = new byte[u];
        byte[] result = new byte[n];
        int c = (n + u - 1) / u;

        for (int i = 1; i <= c; i++)
        {
            digest.update(D, 0, D.length);
            digest.update(I, 0, I.length);
            digest.doFinal(A, 0);
            for (int j = 1; j < iterationCount; j++)
            {
                digest.update(A, 0, A.length);
                digest.doFinal(A, 0);
            }

            int off = (i - 1) * u;
            System.arraycopy(A, 0, result, off, Math.min(u, n - off));

            if (i < c)
            {
                for (int j = 0; j != B.length; j++)
                {
                    B[j] = A[j % A.length];
                }
                // I_j = (I_j + B + 1) mod 2^(8v) for every v-byte block I_j of I
                for (int j = 0; j != I.length / v; j++)
                {
                    int carry = 1;
                    for (int k = v - 1; k >= 0; k--)
                    {
                        int sum = (I[j * v + k] & 0xff) + (B[k] & 0xff) + carry;
                        I[j * v + k] = (byte)sum;
                        carry = sum >>> 8;
                    }
                }
            }
        }

        return result;
    }

    /**
     * data repeated to fill v * ceil(length / v) bytes (no bytes for empty data).
     */
    private static byte[] repeat(
        byte[]  data,
        int     v)
    {
        if (data == null || data.length == 0)
        {
            return new byte[0];
        }
        byte[] out = new byte[v * ((data.length + v - 1) / v)];
        for (int i = 0; i != out.length; i++)
        {
            out[i] = data[i % data.length];
        }
        return out;
    }

    public CipherParameters generateDerivedParameters(
        int     keySize)
    {
        return new KeyParameter(generateDerivedKey(KEY_MATERIAL, keySize / 8));
    }

    public CipherParameters generateDerivedParameters(
        int     keySize,
        int     ivSize)
    {
        byte[] key = generateDerivedKey(KEY_MATERIAL, keySize / 8);
        byte[] iv = generateDerivedKey(IV_MATERIAL, ivSize / 8);
        return new ParametersWithIV(new KeyParameter(key), iv);
    }

    public CipherParameters generateDerivedMacParameters(
        int     keySize)
    {
        return new KeyParameter(generateDerivedKey(MAC_MATERIAL, keySize / 8));
    }
}
