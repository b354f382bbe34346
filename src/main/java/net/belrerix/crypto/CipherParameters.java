package net.belrerix.crypto;

/**
 * Marker for the key and parameter objects handed to a cipher, a MAC or a signer.
 */
public interface CipherParameters
{
}
