package net.belrerix.crypto.signers;

import java.math.BigInteger;

import net.belrerix.crypto.CipherParameters;
import net.belrerix.crypto.params.DSAParameters;
import net.belrerix.crypto.params.DSAPublicKeyParameters;

/**
 * DSA signature verification (FIPS 186-4 section 4.7) with a DSA public key.
 */
public class DSASigner
{
    private DSAPublicKeyParameters  key;

    /**
     * @param forSigning must be false: only verification is done here.
     * @param param a DSAPublicKeyParameters.
     */
    public void init(
        boolean             forSigning,
        CipherParameters    param)
    {
        if (forSigning || !(param instanceof DSAPublicKeyParameters))
        {
            throw new IllegalArgumentException("DSASigner verifies with a DSAPublicKeyParameters only");
        }
        this.key = (DSAPublicKeyParameters)param;
    }

    /**
     * @param message the hash of the signed data.
     * @return true if (r, s) is a valid signature of message.
     */
    public boolean verifySignature(
        byte[]      message,
        BigInteger  r,
        BigInteger  s)
    {
        DSAParameters params = key.getParameters();
        BigInteger p = params.getP();
        BigInteger q = params.getQ();

        if (r.signum() <= 0 || r.compareTo(q) >= 0 || s.signum() <= 0 || s.compareTo(q) >= 0)
        {
            return false;
        }

        BigInteger z = hashToInteger(message, q);
        BigInteger w = s.modInverse(q);
        BigInteger u1 = z.multiply(w).mod(q);
        BigInteger u2 = r.multiply(w).mod(q);
        BigInteger v = params.getG().modPow(u1, p)
            .multiply(key.getY().modPow(u2, p)).mod(p).mod(q);

        return v.equals(r);
    }

    /**
     * The leftmost min(N, outlen) bits of the hash as an integer, N being the bit length of q.
     */
    private static BigInteger hashToInteger(
        byte[]      message,
        BigInteger  q)
    {
        BigInteger z = new BigInteger(1, message);
        int excess = message.length * 8 - q.bitLength();
        if (excess > 0)
        {
            z = z.shiftRight(excess);
        }
        return z;
    }
}
