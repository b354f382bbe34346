package net.belrerix.crypto;

/**
 * Thrown when a decrypted block or its padding is not well formed.
 */
public class InvalidCipherTextException
    extends CryptoException
{
    public InvalidCipherTextException(
        String  message)
    {
        super(message);
    }
}
