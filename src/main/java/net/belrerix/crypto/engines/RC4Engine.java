/*
 * Exposes the JDK ARCFOUR cipher as a StreamCipher. The constructor fetches the cipher, and init
 * keys it from a KeyParameter and sets the initialised flag. Each processBytes call continues the
 * keystream where the previous one stopped, so a message may be split over any number of calls.
 * Calling init again starts the keystream over.
 */
package net.belrerix.crypto.engines;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import net.belrerix.crypto.CipherParameters;
import net.belrerix.crypto.DataLengthException;
import net.belrerix.crypto.StreamCipher;
import net.belrerix.crypto.params.KeyParameter;

/**
 * RC4, done by the JDK cipher "ARCFOUR". Encryption and decryption are the same operation.
 */
public class RC4Engine
    implements StreamCipher
{
    private Cipher  cipher;
    private boolean initialised = false;

    public RC4Engine()
    {
        try
        {
            cipher = Cipher.getInstance("ARCFOUR");
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException("ARCFOUR not available: " + e.getMessage());
        }
    }

    public void init(
        boolean             forEncryption,
        CipherParameters    params)
        throws IllegalArgumentException
    {
        if (!(params instanceof KeyParameter))
        {
            throw new IllegalArgumentException("invalid parameter passed to RC4 init");
        }

        try
        {
            // The direction only picks the Cipher mode; RC4 XORs the same keystream either way.
            cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(((KeyParameter)params).getKey(), "ARCFOUR"));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalArgumentException("RC4 key rejected: " + e.getMessage());
        }
        // Set only once a key has been accepted, so processBytes refuses to run until some init
        // has succeeded.
        initialised = true;
    }

    public int processBytes(
        byte[]  in,
        int     inOff,
        int     len,
        byte[]  out,
        int     outOff)
        throws DataLengthException
    {
        if (!initialised)
        {
            throw new IllegalStateException("RC4 engine not initialised");
        }
        try
        {
            // Returns the number of bytes written, which is len; out needs len bytes free from
            // outOff, or the ShortBufferException below is thrown.
            return cipher.update(in, inOff, len, out, outOff);
        }
        catch (ShortBufferException e)
        {
            throw new DataLengthException("output buffer too short");
        }
    }
}
