package net.belrerix.crypto;

/**
 * Thrown when an input does not fit the cipher (too long, or not a whole number of blocks).
 */
public class DataLengthException
    extends RuntimeException
{
    public DataLengthException(
        String  message)
    {
        super(message);
    }
}
