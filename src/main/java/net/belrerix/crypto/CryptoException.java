package net.belrerix.crypto;

/**
 * Checked exception thrown by the crypto classes.
 */
public class CryptoException
    extends Exception
{
    public CryptoException(
        String  message)
    {
        super(message);
    }
}
