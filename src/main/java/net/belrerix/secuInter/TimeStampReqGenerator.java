/*
 * Builds an RFC 3161 timestamp request. The setters check and keep the message imprint, an
 * optional policy OID, a nonce, the certReq flag and extensions, and encode assembles them in
 * fixed order into a DER TimeStampReq. The imprint is the only required part: until
 * setMessageImprint succeeds, encode returns null.
 */
package net.belrerix.secuInter;

import java.math.BigInteger;

import net.belrerix.asn1.DERBoolean;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERNull;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.tsa.MessageImprint;
import net.belrerix.asn1.tsa.TimeStampReq;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

//  时间戳请求包构造器

public class TimeStampReqGenerator {

	/**
	 * 对原始信息摘要数据和摘要算法的设置。 设置失败的原因可能时信息摘要长度不完整，也可能是不支持的摘要算法。
	 * 
	 * @param HashAlgo
	 *            信息摘要算法
	 * @param HashValue
	 *            信息摘要数据
	 * @return 设置成功、失败
	 */
	public boolean setMessageImprint(Algorithm HashAlgo, byte[] HashValue) {

		// A null digest is refused before the algorithm is looked at.
		if (HashValue == null) {
			return false;
		}

		// Each supported OID requires its own digest length in bytes: a SHA-256 imprint needs 32,
		// so passing a 20-byte SHA-1 digest with it returns false and keeps any earlier imprint.
		String oid = HashAlgo.getId();
		AlgorithmIdentifier algoid;
		if (oid.equals("1.2.840.113549.2.2")) { // 1.2.840.113549.2.2 md2
			if (HashValue.length != 16) {
				return false;
			}
			// The MD2 and MD5 identifiers carry an explicit NULL parameter, while the SHA branches
			// below omit parameters.
			algoid = new AlgorithmIdentifier(new DERObjectIdentifier(oid), new DERNull());
		} else if (oid.equals("1.2.840.113549.2.5")) { // 1.2.840.113549.2.5md5
			if (HashValue.length != 16) {
				return false;
			}
			algoid = new AlgorithmIdentifier(new DERObjectIdentifier(oid), new DERNull());
		} else if (oid.equals("1.3.14.3.2.26")) { // 1.3.14.3.2.26 sha-1
			if (HashValue.length != 20) {
				return false;
			}
			algoid = new AlgorithmIdentifier(new DERObjectIdentifier(oid));
		} else if (oid.equals("2.16.840.1.101.3.4.2.4")) { // 2.16.840.1.101.3.4.2.4sha224
			if (HashValue.length != 28) {
				return false;
			}
			algoid = new AlgorithmIdentifier(new DERObjectIdentifier(oid));
		} else if (oid.equals("2.16.840.1.101.3.4.2.1")) { // 2.16.840.1.101.3.4.2.1sha256
			if (HashValue.length != 32) {
				return false;
			}
			algoid = new AlgorithmIdentifier(new DERObjectIdentifier(oid));
		} else if (oid.equals("2.16.840.1.101.3.4.2.2")) { // 2.16.840.1.101.3.4.2.2sha384
			if (HashValue.length != 48) {
				return false;
			}
			algoid = new AlgorithmIdentifier(new DERObjectIdentifier(oid));
		} else if (oid.equals("2.16.840.1.101.3.4.2.3")) { // 2.16.840.1.101.3.4.2.3sha512
			if (HashValue.length != 64) {
				return false;
			}
			algoid = new AlgorithmIdentifier(new DERObjectIdentifier(oid));
		} else {
			// An unsupported OID fails without touching the stored imprint.
			return false;
		}
		this.messageImprint = new MessageImprint(algoid, HashValue);

		return true;
	}

	/**
	 * 设置请求的策略
	 * 
	 * @param oid
	 *            策略的oid, null表示不指定策略
	 * @return 策略oid是否有效
	 */
	public boolean setTSAPolicyId(String oid) {

		// The DERObjectIdentifier is built only to check the OID's syntax; a bad OID keeps the
		// previous policy, and null clears it.
		if (oid != null) {
			try {
				new DERObjectIdentifier(oid);
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		this.reqPolicy = oid;

		return true;
	}

	/**
	 * 设置时间戳请求包的随机数Nonce
	 * 
	 * @param rdm
	 *            随机数发生器或null
	 */
	public void SetNonce(java.security.SecureRandom rdm) {

		if (rdm == null) {
			rdm = new java.security.SecureRandom();
		}

		// Uses 20 random bytes; clearing the top bit of the first byte keeps the BigInteger
		// non-negative and below 2^159.
		byte[] nonce1 = new byte[20];
		rdm.nextBytes(nonce1);
		nonce1[0] &= 0x7f;
		this.nonce = new BigInteger(nonce1);

	}

	/**
	 * 设置时间戳请求包是否要求服务器端发送数字证书给客户端
	 * 
	 * @param CertReq
	 *            是/否
	 */
	public void setCertReq(boolean CertReq) {
		this.certReq = CertReq;
	}

	/**
	 * 添加一个扩展
	 * 
	 * @param ext
	 *            扩展的值
	 */
	public void AddExtension(FullExtensionObject ext) {
		this.exts.add(ext);
	}

	/**
	 * 得到信息摘要算法
	 * 
	 * @return 信息摘要算法id
	 */
	public Algorithm getHashAlgorithm() {
		if (this.messageImprint == null) {
			return null;
		}
		return new Algorithm(this.messageImprint.getAlgorithmId().getObjectId().getId());
	}

	/**
	 * 得到信息摘要数据
	 * 
	 * @return 信息摘要数据
	 */
	public byte[] getHashValue() {
		if (this.messageImprint == null) {
			return null;
		}
		return this.messageImprint.getDigest();
	}

	/**
	 * 得到请求策略
	 * 
	 * @return 策略oid
	 */
	public String getTSAPolicyId() {
		return this.reqPolicy;
	}

	/**
	 * 得到请求的nonce
	 * 
	 * @return nonce的值
	 */
	public java.math.BigInteger getNonce() {
		return this.nonce;
	}

	/**
	 * 是否要求签发证书
	 * 
	 * @return 是/否
	 */
	public boolean isCertReq() {
		return this.certReq;
	}

	/**
	 * 得到请求包的二进制编码
	 * 
	 * @return 请求包的二进制编码
	 */
	public byte[] encode() {
		if (this.messageImprint == null) {
			return null;
		}

		DERSequence seq = new DERSequence();
		// Request version 1.
		seq.add(new DERInteger(1));

		seq.add(this.messageImprint);

		if (reqPolicy != null) {
			seq.add(new DERObjectIdentifier(this.reqPolicy));
		}
		if (this.nonce != null) {
			seq.add(new DERInteger(this.nonce));
		}
		// The flag is written only when true, since DER leaves out a default FALSE.
		if (this.certReq) {
			seq.add(new DERBoolean(this.certReq));
		}
		if (this.exts.size() != 0) {
			// The extensions are implicitly tagged [0].
			seq.add(new DERTaggedObject(false, 0, exts.ToX509Extensions()));
		}

		TimeStampReq req = new TimeStampReq(seq);
		return net.belrerix.asn1.DEROutputStream.DEREncode(req);
	}

	private MessageImprint messageImprint;
	private String reqPolicy;
	private BigInteger nonce;
	private boolean certReq = false;
	/**
	 * Starts empty, and AddExtension only appends to it.
	 */
	private Extensions exts = new Extensions();
}
