/*
 * Runs single blocks through a JDK Cipher, fetched by algorithm name in the constructor, in ECB
 * mode without padding. init checks that the parameters are a KeyParameter, maps the direction to
 * a Cipher mode and hands the key to initCipher, a hook that subclasses override when the key
 * needs more than its bytes; only then is the engine marked initialised. processBlock refuses to
 * run before init, then feeds exactly one block to Cipher.update. Calling init again rekeys the
 * same Cipher.
 */
package net.belrerix.crypto.engines;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import net.belrerix.crypto.BlockCipher;
import net.belrerix.crypto.CipherParameters;
import net.belrerix.crypto.DataLengthException;
import net.belrerix.crypto.params.KeyParameter;

/**
 * A BlockCipher whose blocks are done by the JDK cipher "algorithm/ECB/NoPadding". The
 * chaining and the padding are left to the project's mode and padding classes.
 */
abstract class JdkBlockEngine
    implements BlockCipher
{
    private String  algorithm;
    /**
     * Fixed by the subclass, not read from the JDK cipher; processBlock consumes exactly this many
     * bytes from in.
     */
    private int     blockSize;
    private Cipher  cipher;
    private boolean initialised = false;

    JdkBlockEngine(
        String  algorithm,
        int     blockSize)
    {
        this.algorithm = algorithm;
        this.blockSize = blockSize;
        try
        {
            cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(algorithm + " not available: " + e.getMessage());
        }
    }

    public void init(
        boolean             forEncryption,
        CipherParameters    params)
        throws IllegalArgumentException
    {
        if (!(params instanceof KeyParameter))
        {
            throw new IllegalArgumentException("invalid parameter passed to " + algorithm + " init");
        }

        int mode = forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        try
        {
            initCipher(cipher, mode, (KeyParameter)params);
        }
        catch (GeneralSecurityException e)
        {
            // Key problems surface as IllegalArgumentException, the only exception
            // BlockCipher.init declares.
            throw new IllegalArgumentException(algorithm + " key rejected: " + e.getMessage());
        }
        initialised = true;
    }

    /**
     * Initialises the JDK cipher with the key; engines whose key needs more than the key
     * bytes override this.
     */
    void initCipher(
        Cipher          cipher,
        int             mode,
        KeyParameter    key)
        throws GeneralSecurityException
    {
        cipher.init(mode, new SecretKeySpec(key.getKey(), algorithm));
    }

    public int getBlockSize()
    {
        return blockSize;
    }

    public int processBlock(
        byte[]  in,
        int     inOff,
        byte[]  out,
        int     outOff)
        throws DataLengthException
    {
        if (!initialised)
        {
            throw new IllegalStateException(algorithm + " engine not initialised");
        }
        try
        {
            // A whole block in ECB without padding gives a whole block out, for example 16 bytes
            // for AES, so the JDK cipher holds nothing back and doFinal is never needed.
            return cipher.update(in, inOff, blockSize, out, outOff);
        }
        catch (ShortBufferException e)
        {
            throw new DataLengthException("output buffer too short");
        }
    }
}
