package net.belrerix.secuInter;

import net.belrerix.secuInter.parameter.NULLParameter;

/**
 * a trust anchor
 *  
 *
 */
public class TrustAnchor {
	X509PubKeyCertificate cert;

	private AlgorithmParameter param;

	/**
	 * return the public key parameter of this TrustAnchor.
	 * 
	 * @return
	 */
	public AlgorithmParameter getPublicKeyParameter() {
		return param;
	}

	/**
	 * return X509PubKeyCertificate of this TrustAnchor.
	 * 
	 * @return
	 */
	public X509PubKeyCertificate getCert() {
		return cert;
	}

	/**
	 * Creates an instance of TrustAnchor with the specified X509PubKeyCertificate for the
	 * ca,param for the algorithm parameters.
	 * 
	 * @param cert
	 * @param param
	 */
	public TrustAnchor(X509PubKeyCertificate cert, AlgorithmParameter param) {
		this.cert = cert;
		Algorithm certalgo = null;
		try {
			certalgo = new Algorithm(cert.cert.getSubjectPublicKeyInfo().getAlgorithmId());
		}
		catch (Exception e) {
			certalgo = null;
		}

		if (param == null || param instanceof NULLParameter) {
			if (certalgo == null) {
				this.param = new NULLParameter();
			}
			else {
				this.param = certalgo.getParameter();
				if (this.param == null) {
					this.param = new NULLParameter();
				}
			}
		}
		else {
			this.param = param;
		}
	}

	/**
	 * Creates an instance of TrustAnchor with the specified X509PubKeyCertificate for the
	 * ca, taking the algorithm parameters from the certificate.
	 * 
	 * @param cert
	 */
	public TrustAnchor(X509PubKeyCertificate cert) {
		this(cert, null);
	}

	/**
	 * Compares the specified object with this TrustAnchor.
	 * 
	 * @param o
	 *            the object to be compared for equality with this TrustAnchor.
	 * @return true if the specified object is equal to this TrustAnchor; false otherwise.
	 */
	public boolean equals(Object o) {
		if (o == null || o instanceof TrustAnchor == false) {
			return false;
		}
		TrustAnchor other = (TrustAnchor) o;
		if (match(other.getCert()) == false) {
			return false;
		}
		return param.equals(other.getPublicKeyParameter());
	}

	/**
	 * verify whether the specified X509PubKeyCertificate is match this TrustAnchor.
	 * 
	 * @param cert
	 *            to be verified.
	 * @return true if the specified X509PubKeyCertificate is match this TrustAnchor; false
	 *         otherwise;
	 */
	public boolean match(X509PubKeyCertificate cert) {
		if (cert == null) {
			return false;
		}
		if (BasicX509PubKeyCertPathValidator.X509NameEqual(cert.cert.getSubject(), this.cert.cert
				.getSubject()) == false) {
			return false;
		}
		return cert.cert.getSubjectPublicKeyInfo().getPublicKeyData().equals(this.cert.cert
				.getSubjectPublicKeyInfo().getPublicKeyData());
	}
}
