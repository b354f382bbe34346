package net.belrerix.secuInter;

/**
 * 证书与对应的签名器、解密器的组合
 */
public class X509PubCertAndPrivKey
{
	private Signable signer = null;
	private PrivKeyDecryptable decrypter = null;
	private X509PubKeyCertificate cert = null;

	/**
	 * 构造函数
	 * 
	 * @param cert 证书
	 * @param signer 签名器
	 * @param decrypter 解密器
	 */
	public X509PubCertAndPrivKey(X509PubKeyCertificate cert, Signable signer,
			PrivKeyDecryptable decrypter)
	{
		this.signer = signer;
		this.decrypter = decrypter;
		this.cert = cert;

		if (cert == null)
			throw new IllegalArgumentException("null cert");

		if (signer == null && decrypter == null)
			throw new IllegalArgumentException(
					"signer and decrypter are both null");
	}

	/**
	 * 获取证书
	 * 
	 * @return 返回证书
	 */
	public X509PubKeyCertificate getCert()
	{
		return cert;
	}

	/**
	 * 获取签名器
	 * 
	 * @return 返回签名器
	 */
	public Signable getSigner()
	{
		return signer;
	}

	/**
	 * 获取解密器
	 * 
	 * @return 返回解密器
	 */
	public PrivKeyDecryptable getDecrypter()
	{
		return decrypter;
	}
}
