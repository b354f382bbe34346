package net.belrerix.crypto.engines;

import java.math.BigInteger;

import net.belrerix.crypto.AsymmetricBlockCipher;
import net.belrerix.crypto.CipherParameters;
import net.belrerix.crypto.DataLengthException;
import net.belrerix.crypto.params.RSAKeyParameters;
import net.belrerix.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * Raw RSA (PKCS#1 RSAEP/RSADP, RSASP1/RSAVP1): the block is raised to the key's exponent
 * modulo n, by the CRT for an RSAPrivateCrtKeyParameters key.
 * <p>
 * With k the length of the modulus in bytes: for encryption the input is at most k bytes
 * (a value below n) and the output is always k bytes; for decryption the input is k bytes
 * and the output is k - 1 bytes, i.e. the recovered block without its leading zero byte
 * (k bytes if the value does not fit k - 1 bytes).
 */
public class RSAEngine
    implements AsymmetricBlockCipher
{
    private RSAKeyParameters    key;
    private boolean             forEncryption;

    public void init(
        boolean             forEncryption,
        CipherParameters    params)
    {
        if (!(params instanceof RSAKeyParameters))
        {
            throw new IllegalArgumentException("RSA engine needs an RSAKeyParameters");
        }
        this.key = (RSAKeyParameters)params;
        this.forEncryption = forEncryption;
    }

    private int modulusLength()
    {
        return (key.getModulus().bitLength() + 7) / 8;
    }

    public int getInputBlockSize()
    {
        return forEncryption ? modulusLength() - 1 : modulusLength();
    }

    public int getOutputBlockSize()
    {
        return forEncryption ? modulusLength() : modulusLength() - 1;
    }

    public byte[] processBlock(
        byte[]  in,
        int     inOff,
        int     len)
    {
        if (key == null)
        {
            throw new IllegalStateException("RSA engine not initialised");
        }
        int k = modulusLength();
        if (len > k)
        {
            throw new DataLengthException("input too large for RSA cipher");
        }

        byte[] block = new byte[len];
        System.arraycopy(in, inOff, block, 0, len);
        BigInteger input = new BigInteger(1, block);
        if (input.compareTo(key.getModulus()) >= 0)
        {
            throw new DataLengthException("input too large for RSA cipher");
        }

        BigInteger output;
        if (key instanceof RSAPrivateCrtKeyParameters)
        {
            RSAPrivateCrtKeyParameters crt = (RSAPrivateCrtKeyParameters)key;
            BigInteger p = crt.getP();
            BigInteger q = crt.getQ();
            BigInteger m1 = input.remainder(p).modPow(crt.getDP(), p);
            BigInteger m2 = input.remainder(q).modPow(crt.getDQ(), q);
            BigInteger h = m1.subtract(m2).multiply(crt.getQInv()).mod(p);
            output = m2.add(h.multiply(q));
        }
        else
        {
            output = input.modPow(key.getExponent(), key.getModulus());
        }

        return toBytes(output, getOutputBlockSize());
    }

    /**
     * The unsigned big-endian bytes of value, left padded with zeros to size bytes.
     */
    private static byte[] toBytes(
        BigInteger  value,
        int         size)
    {
        byte[] bytes = value.toByteArray();
        int start = (bytes[0] == 0 && bytes.length > 1) ? 1 : 0;
        int n = bytes.length - start;
        byte[] out = new byte[Math.max(n, size)];
        System.arraycopy(bytes, start, out, out.length - n, n);
        return out;
    }
}
