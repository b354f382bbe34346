/*
 * Declares a signer: init with a certificate and algorithm, feed bytes via update, then sign, or
 * sign a whole array in one call.
 */
package net.belrerix.secuInter;

public interface Signable {

	public boolean init(X509PubKeyCertificate cert, Algorithm alg);

	public void update(byte[] bytes, int offset, int len);

	public byte[] sign() throws SignFailException;

	public byte[] sign(X509PubKeyCertificate cert, Algorithm alg, byte[] bytes)
			throws SignFailException;

}
