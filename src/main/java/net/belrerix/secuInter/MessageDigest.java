package net.belrerix.secuInter;

import net.belrerix.asn1.DERNull;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.crypto.Digest;
import net.belrerix.crypto.digests.MD2Digest;
import net.belrerix.crypto.digests.MD5Digest;
import net.belrerix.crypto.digests.SHA1Digest;
import net.belrerix.crypto.digests.SHA224Digest;
import net.belrerix.crypto.digests.SHA256Digest;
import net.belrerix.crypto.digests.SHA384Digest;
import net.belrerix.crypto.digests.SHA512Digest;

/**
 * MessageDigest是一个消息摘要算法类供用户进行摘要操作 <br/>
 * 
 */
public class MessageDigest {
	public static final Algorithm MD2 = new Algorithm("1.2.840.113549.2.2");
	public static final Algorithm MD5 = new Algorithm("1.2.840.113549.2.5");
	public static final Algorithm SHA1 = new Algorithm("1.3.14.3.2.26");
	public static final Algorithm SHA224 = new Algorithm("2.16.840.1.101.3.4.2.4");
	public static final Algorithm SHA256 = new Algorithm("2.16.840.1.101.3.4.2.1");
	public static final Algorithm SHA384 = new Algorithm("2.16.840.1.101.3.4.2.2");
	public static final Algorithm SHA512 = new Algorithm("2.16.840.1.101.3.4.2.3");

	private Digest md;
	private Digest secondMd = null;
	private Algorithm algo;
	/**
	 * 用给定的摘要算法结构MessageDigest实例 <br/>
	 * 
	 * @param hashalgo
	 *            算法
	 * @throws BadAlgorithmException
	 *             算法不支持 <br/>
	 */
	public MessageDigest(Algorithm hashalgo) throws BadAlgorithmException {

		// Matching is on the exact OID string; "MD5SHA1" is a name used only by this class.
		String oid = hashalgo.getId();
		if (oid.equals("1.2.840.113549.2.2")) {
			md = new MD2Digest();
		} else if (oid.equals("1.2.840.113549.2.5")) {
			md = new MD5Digest();
		} else if (oid.equals("1.3.14.3.2.26")) {
			md = new SHA1Digest();
		} else if (oid.equals("2.16.840.1.101.3.4.2.4")) {
			md = new SHA224Digest();
		}else if (oid.equals("2.16.840.1.101.3.4.2.1")) {
			md = new SHA256Digest();
		}else if (oid.equals("2.16.840.1.101.3.4.2.2")) {
			md = new SHA384Digest();
		}else if (oid.equals("2.16.840.1.101.3.4.2.3")) {
			md = new SHA512Digest();
		}else if (oid.equals("MD5SHA1")) {
			md = new MD5Digest();
			secondMd = new SHA1Digest();
		} else {
			throw new BadAlgorithmException("unsuported hash algorithm");
		}

		algo = hashalgo;
	}

	/**
	 * 把数据添加到数据缓冲中准备计算摘要 <br/>
	 * 
	 * @param in
	 *            数据缓冲区 <br/>
	 * @param inOff
	 *            缓冲区偏移 <br/>
	 * @param len
	 *            需要加摘要数据长度
	 */
	public void update(byte[] in, int inOff, int len) {
		// inOff may equal in.length when len is 0, so empty data can be digested.
		if (in == null || inOff < 0 || inOff > in.length || len < 0
				|| len + inOff > in.length) {
			throw new IllegalArgumentException("bad range");
		}

		md.update(in, inOff, len);
		// In combined mode, both digests see every byte in the same order.
		if (secondMd != null) {
			secondMd.update(in, inOff, len);
		}
	}

	/**
	 * 把数据添加到数据缓冲中准备计算摘要 <br/>
	 * 
	 * @param in
	 *            数据缓冲区 <br/>
	 */
	public void update(byte[] in) {
		update(in, 0, in.length);
	}

	/**
	 * 获取摘要值 <br/>
	 * 
	 * @return 消息摘要值 <br/>
	 */
	public byte[] getHashValue() {
		byte[] hash;
		if (secondMd == null) {

			hash = new byte[md.getDigestSize()];
			md.doFinal(hash, 0);

		} else {

			// Example: MD5 then SHA1 gives 16 + 20 = 36 bytes, with SHA1 starting at offset 16.
			hash = new byte[md.getDigestSize() + secondMd.getDigestSize()];
			md.doFinal(hash, 0);
			secondMd.doFinal(hash, md.getDigestSize());

		}

		return hash;
	}

	/**
	 * 返回摘要初始化的算法信息 <br/>
	 * 
	 * @return 摘要初始化的算法信息 <br/>
	 */
	public Algorithm getAlgorithm() {
		return algo;
	}

	/**
	 * 返回摘要的长度 <br/>
	 * 
	 * @return 摘要长度 <br/>
	 */
	public int getHashLength() {
		if (secondMd == null) {
			return md.getDigestSize();
		} else {
			return md.getDigestSize() + secondMd.getDigestSize();
		}
	}

	/**
	 * 直接获取一段数据的摘要 <br/>
	 * 
	 * @param hashalgo
	 *            算法 <br/>
	 * @param data
	 *            数据 <br/>
	 * @param off
	 *            开始偏移 <br/>
	 * @param len
	 *            数据长度 <br/>
	 * @return 数据摘要值 <br/>
	 * @throws BadAlgorithmException
	 *             算法不支持 <br/>
	 */
	public static byte[] Hash(Algorithm hashalgo, byte[] data, int off, int len)
			throws BadAlgorithmException {
		// A fresh instance is used, so state from other digests is never shared.
		MessageDigest md = new MessageDigest(hashalgo);

		md.update(data, off, len);
		return md.getHashValue();
	}

	/**
	 * 把给定算法结构转换成AlgorithmIdentifier<br/>
	 * 
	 * @param hashalgo
	 *            算法 <br/>
	 * @param usenullparam
	 *            是否使用nullparam <br/>
	 * @return AlgorithmIdentifier <br/>
	 * @throws BadAlgorithmException
	 *             算法不支持
	 */
	public static AlgorithmIdentifier ToHashAlgorithmIdentifier(Algorithm hashalgo,
			boolean usenullparam) throws BadAlgorithmException {
		String oid = hashalgo.getId();
		// MD2 and MD5 always get NULL parameters, whatever usenullparam says.
		if (oid.equals("1.2.840.113549.2.2")
				|| oid.equals("1.2.840.113549.2.5")) {
			return new AlgorithmIdentifier(new DERObjectIdentifier(oid),
					new DERNull());
		} else if (oid.equals("1.3.14.3.2.26") || oid.equals("2.16.840.1.101.3.4.2.4")
				|| oid.equals("2.16.840.1.101.3.4.2.1")
				|| oid.equals("2.16.840.1.101.3.4.2.2")
				|| oid.equals("2.16.840.1.101.3.4.2.3")) {
			if (usenullparam) {
				return new AlgorithmIdentifier(new DERObjectIdentifier(oid),
						new DERNull());
			} else {
				return new AlgorithmIdentifier(new DERObjectIdentifier(oid));
			}
		} else {
			// The combined MD5SHA1 digest has no identifier and ends up here.
			throw new BadAlgorithmException("unsupported hash algorithm");
		}
	}
	/**
	 * 重置摘要对象<br/>
	 */
	public void reset()
	{
		// Both digests are reset, so combined mode starts clean too.
		md.reset();
		if(secondMd!=null)
			secondMd.reset();
	}
}
