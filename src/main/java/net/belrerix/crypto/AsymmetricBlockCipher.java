package net.belrerix.crypto;

/**
 * A public key cipher working on one block at a time.
 */
public interface AsymmetricBlockCipher
{
    public void init(boolean forEncryption, CipherParameters params);

    /**
     * @return the largest input processBlock takes in the current mode.
     */
    public int getInputBlockSize();

    /**
     * @return the size of the block processBlock returns in the current mode.
     */
    public int getOutputBlockSize();

    public byte[] processBlock(byte[] in, int inOff, int len)
        throws InvalidCipherTextException;
}
