/*
 * Pairs a trust anchor with an ordered certificate chain, holding both arrays as given, and
 * compares paths by value.
 */
package net.belrerix.secuInter;

/**
 * 证书路径：信任锚及证书链
 */
public class X509PubKeyCertPath
{
	private TrustAnchor ta;
	private X509PubKeyCertificate[] certs;

	/**
	 * 构造函数
	 * 
	 * @param ta 信任锚
	 * @param certs 证书链
	 */
	public X509PubKeyCertPath(TrustAnchor ta, X509PubKeyCertificate[] certs)
	{
		this.ta = ta;
		this.certs = certs;
	}

	/**
	 * 获取信任锚
	 * 
	 * @return 信任锚对象
	 */
	public TrustAnchor getTrustAnchor()
	{
		return ta;
	}

	/**
	 * 获取公钥证书路径
	 * 
	 * @return 证书数组
	 */
	public X509PubKeyCertificate[] getCertPath()
	{
		return certs;
	}

	/**
	 * Two paths are equal only when their anchors are equal and their chains have the same length
	 * and equal certificates at each position, so order matters.
	 */
	public boolean equals(Object o)
	{
		if (null == o || !(o instanceof X509PubKeyCertPath))
			return false;

		X509PubKeyCertPath other = (X509PubKeyCertPath) o;

		// 验证信任锚
		if (!ta.equals(other.getTrustAnchor()))
			return false;

		// 验证证书链
		if (certs.length != other.getCertPath().length)
			return false;

		for (int i = 0; i < certs.length; ++i)
			if (!certs[i].equals(other.getCertPath()[i]))
				return false;

		return true;
	}
}
