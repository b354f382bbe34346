/*
 * Adapts a JDK MessageDigest, chosen by algorithm name in the constructor, to the project's Digest
 * interface. Updates pass straight through. doFinal writes the hash into the caller's array, which
 * also resets the MessageDigest as the Digest contract requires.
 */
package net.belrerix.crypto.digests;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.belrerix.crypto.DataLengthException;
import net.belrerix.crypto.Digest;

/**
 * A Digest whose rounds are done by a JDK MessageDigest.
 */
abstract class JdkDigest
    implements Digest
{
    private MessageDigest   md;

    JdkDigest(
        String  algorithm)
    {
        try
        {
            md = MessageDigest.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException e)
        {
            // A missing algorithm becomes an unchecked exception, so subclass constructors declare
            // none.
            throw new IllegalStateException(algorithm + " not available: " + e.getMessage());
        }
    }

    public int getDigestSize()
    {
        return md.getDigestLength();
    }

    public void update(
        byte    in)
    {
        md.update(in);
    }

    public void update(
        byte[]  in,
        int     inOff,
        int     len)
    {
        md.update(in, inOff, len);
    }

    public int doFinal(
        byte[]  out,
        int     outOff)
    {
        try
        {
            // Asks for exactly getDigestLength() bytes at out[outOff]. A DigestException is
            // rethrown unchecked because Digest.doFinal declares none.
            return md.digest(out, outOff, md.getDigestLength());
        }
        catch (DigestException e)
        {
            throw new DataLengthException(e.getMessage());
        }
    }

    public void reset()
    {
        md.reset();
    }
}
