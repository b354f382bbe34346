/*
 * Routes signing, decryption and private-key listing to a native JNI library. Streaming signing
 * needs init first: init picks a MessageDigest and a hash code from the signature OID and checks
 * the certificate's key type. Then update feeds the digest, and sign() passes the finished hash to
 * native code. The one-shot sign and decrypt methods pass the encoded certificate straight to
 * native code and use no instance state. getAllPrivKey wraps native certificates in new,
 * uninitialized instances, and clear releases instances.
 */
package net.belrerix.secuInter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MSCryptoAPI implements Signable, PrivKeyDecryptable,
		PrivKeyStore {
	/**
	 * Native handle used by sign() and release(); clear() treats 0 as holding nothing and sets it
	 * back to 0.
	 */
	private long hProv;
	private int KeySpec;
	private int flag;

	private int hashid;
	private byte[] param;

	public static int NOHASHID = 1;

	static {
		// The library loads in the static initializer, so the first use of the class fails with
		// UnsatisfiedLinkError if the library cannot be found.
		System.loadLibrary("BELRERIX_MSCSP_JNI");
	}

	private native boolean init(byte[] cert);

	private native byte[] sign(long hProv, int type, int hashid,
			int flag, byte[] param, byte[] hash) throws SignFailException;
	private native byte[] sign(byte[] cert,int hashid, int flag,
			byte[] param, byte[] data) throws SignFailException; 

	private native void release(long hProv);
	
	private native byte[] decrypt(byte[] cert, String algo, byte[] param,
			byte[] cipher);

	private native String[] getAllCert();

	/**
	 * Hash codes handed to native signing; getHashId returns 0 when an algorithm has none, and
	 * callers treat 0 as unsupported.
	 */
	private static int MD2 = 0x1;
	private static int MD5 = 0x2;
	private static int SHA1 = 0x3;
	private static int SHA224 = 0x4;
	private static int SHA256 = 0x5;
	private static int SHA384 = 0x6;
	private static int SHA512 = 0x7;
	private static int  MD5SHA1 = 0x8;

	
	/**
	 * 构造一个微软密码接口基类(PS:此依赖本地MS CAPI基类。)<br/>
	 */
	public MSCryptoAPI() {
		flag =0;
	}
	
	/**
	 * 构造一个微软密码接口基类(PS:此依赖本地MS CAPI基类。)<br/>
	 * @param flag 签名时使用的标志
	 */
	public MSCryptoAPI(int flag) {
		this.flag = flag;	
	}
	/**
	 * 初始化MS CAPI相关参数
	 * @param cert   数字证书
	 * @param algo   算法
	 * @return true:成功;false:失败;
	 */
	public boolean init(X509PubKeyCertificate cert, Algorithm algo) {
		md = getMD(algo);
		if (md == null)
			return false;

		// The subject key algorithm must fit the signature family: DSA-with-SHA1 needs a DSA key,
		// ECDSA-with-SHA1 needs an EC key, and every other OID, SSLRSASign included, needs an RSA
		// key.
		if (algo.getId().equals("1.2.840.10040.4.3")) {
			if (!cert.cert.getTBSCertificate().getSubjectPublicKeyInfo()
					.getAlgorithmId().getObjectId().getId().equals(
							"1.2.840.10040.4.1"))
				return false;
		} else if (algo.getId().equals("1.2.840.10045.4.1")) {
			if (!cert.cert.getTBSCertificate().getSubjectPublicKeyInfo()
					.getAlgorithmId().getObjectId().getId().equals(
							"1.2.840.10045.2.1"))
				return false;
		} else {
			if (!cert.cert.getTBSCertificate().getSubjectPublicKeyInfo()
					.getAlgorithmId().getObjectId().getId().equals(
							"1.2.840.113549.1.1.1"))
				return false;
		}

		// getParam returns null, so param is null after every successful init.
		param = getParam(algo);
		hashid = getHashId(algo);
		if (hashid == 0)
			return false;

		return init(cert.getEncodeValue());
	}

	/**
	 * 摘要数据
	 * @param data 数据
	 * @param off 开始索引
	 * @param length 长度
	 */
	public void update(byte[] data, int off, int length) {
		// md is null until init sets it and again after clear, so calling update then throws
		// NullPointerException.
		md.update(data, off, length);

	}
	
	/**
	 *签名
	 * @return 成功:数字签名数据;失败:抛出SignFailException异常 
	 */
	public byte[] sign() throws SignFailException {
		// The reset lets the same instance sign further data after new update calls without
		// running init again.
		byte[] hash = md.getHashValue();
		md.reset();
		
		return sign(hProv, KeySpec, hashid, flag, param, hash);
	}

	/**
	 * 清除之前的初始化，不可再用
	 */
	public void clear() {
		if (hProv != 0) {
			release(hProv);
			hProv = 0;
		}
		KeySpec = 0;
		
		if (md != null) {
			md.reset();
			md = null;
		}
	}

	/**
	 * 解密
	 * @param cert   证书
	 * @param algo   算法
	 * @param ciper  待解密数据
	 * @return 明文
	 */
	public byte[] decrypt(X509PubKeyCertificate cert, Algorithm algo, byte[] ciper) {

		// This call uses no state from init: native code gets the encoded certificate, the
		// algorithm OID and a null parameter.
		return decrypt(cert.getEncodeValue(), algo.getId(), null, ciper);
	}

	/**
	 * 根据签名算法获取摘要方式
	 * @param signalgo  签名算法标识符  
	 * @return 摘要方式
	 */
	static MessageDigest getMD(Algorithm signalgo) {
		// Returns null both for an OID that matches no branch and when the constructor throws
		// BadAlgorithmException. SSLRSASign matches case-insensitively and gets the MD5SHA1
		// digest, whose hash is the MD5 value followed by the SHA-1 value.
		MessageDigest md = null;

		try {
			String oid = signalgo.getId();
			if (oid.equals("1.2.840.113549.1.1.2"))
				md = new MessageDigest(MessageDigest.MD2);
			else if (oid.equals("1.2.840.113549.1.1.4"))
				md = new MessageDigest(MessageDigest.MD5);
			else if (oid.equals("1.2.840.113549.1.1.5")||oid.equals("1.2.840.10040.4.3")||oid.equals("1.2.840.10045.4.1"))
				md = new MessageDigest(MessageDigest.SHA1);
			else if (oid.equals("1.2.840.113549.1.1.14"))
				md = new MessageDigest(MessageDigest.SHA224);
			else if (oid.equals("1.2.840.113549.1.1.11"))
				md = new MessageDigest(MessageDigest.SHA256);
			else if (oid.equals("1.2.840.113549.1.1.12"))
				md = new MessageDigest(MessageDigest.SHA384);
			else if (oid.equals("1.2.840.113549.1.1.13"))
				md = new MessageDigest(MessageDigest.SHA512);
			else if (oid.equalsIgnoreCase("SSLRSASign")) { // 支持SSL RSA
				// Signiture
				md = new MessageDigest(new Algorithm("MD5SHA1"));
			}
		} catch (BadAlgorithmException e) {
			return null;
		}

		return md;
	}

	/**
	 * 签名数据，此接口可以单一签名使用.
	 * 
	 * @param cert  数字证书
	 * @param algo  算法
	 * @param in    待签名数据    
	 * @return 数字签名数据
	 * @throws SignFailException 签名失败
	 */
	public byte[] sign(X509PubKeyCertificate cert, Algorithm algo, byte[] in)
			throws SignFailException {
		// These locals shadow the fields, so a one-shot sign leaves any streaming state from init
		// unchanged.
		byte[] param;
		int hashid;

		param = getParam(algo);
		hashid = getHashId(algo);
		// The algorithm is checked before the key type, so an unsupported OID reports BADALGORITHM
		// even when the key would also mismatch.
		if (hashid == 0)
			throw new SignFailException(SignFailException.BADALGORITHM,
					"unsupported algorithm");

		if (algo.getId().equals("1.2.840.10040.4.3")) {
			if (!cert.cert.getTBSCertificate().getSubjectPublicKeyInfo()
					.getAlgorithmId().getObjectId().getId().equals(
							"1.2.840.10040.4.1"))
				throw new SignFailException(SignFailException.BADCERT,
						"algorithm mismatch");
		} else if (algo.getId().equals("1.2.840.10045.4.1")) {
			if (!cert.cert.getTBSCertificate().getSubjectPublicKeyInfo()
					.getAlgorithmId().getObjectId().getId().equals(
							"1.2.840.10045.2.1"))
				throw new SignFailException(SignFailException.BADCERT,
						"algorithm mismatch");
		} else {
			if (!cert.cert.getTBSCertificate().getSubjectPublicKeyInfo()
					.getAlgorithmId().getObjectId().getId().equals(
							"1.2.840.113549.1.1.1"))
				throw new SignFailException(SignFailException.BADCERT,
						"algorithm mismatch");
		}

		// Unlike sign(), this passes the raw data rather than a hash to native code, with the
		// encoded certificate in place of hProv.
		return sign(cert.getEncodeValue(), hashid, flag, param, in);
	}

	static byte[] getParam(Algorithm signalgo) {
		return null;
	}

	/**
	 * 获取算法详细码
	 * @param signalgo 算法
	 * @return ID号
	 */
	static int getHashId(Algorithm signalgo) {

		// Covers the same OIDs as getMD; for example 1.2.840.113549.1.1.11 returns SHA256, which
		// is 5, and an unknown OID returns 0.
		String oid = signalgo.getId();

		if (oid.equals("1.2.840.113549.1.1.2"))
			return MD2;

		if (oid.equals("1.2.840.113549.1.1.4"))
			return MD5;

		if (oid.equals("1.2.840.113549.1.1.5")||oid.equals("1.2.840.10040.4.3")||oid.equals("1.2.840.10045.4.1"))
			return SHA1;
		else if (oid.equals("1.2.840.113549.1.1.11"))
			return SHA256;
		else if (oid.equals("1.2.840.113549.1.1.14"))
			return SHA224;
		else if (oid.equals("1.2.840.113549.1.1.12"))
			return SHA384;
		else if (oid.equals("1.2.840.113549.1.1.13"))
			return SHA512;
		else if (oid.equalsIgnoreCase("SSLRSASign")) // 支持SSL RSA Signiture
			return MD5SHA1;
		return 0;
	}

	private MessageDigest md;

	public List getAllPrivKey() {
		ArrayList list = new ArrayList();

		String[] certs = getAllCert();
		if (certs == null)
			return list;

		X509PubKeyCertificate cert;
		for (int i = 0; i < certs.length; i++) {
			// A certificate that fails to decode is skipped without notice, so the list can be
			// shorter than the native array.
			try {
				cert = new X509PubKeyCertificate(certs[i]);			
				// The signer and decrypter are two separate new instances with no init, so each
				// needs init before it can sign.
				list.add(new X509PubCertAndPrivKey(cert, new MSCryptoAPI(),
						new MSCryptoAPI()));
			} catch (DecodeException e) {
			}
		}

		return list;
	}

	/**
	 * 清除一个私钥列表中的所有有效数据
	 * @param privKeyList PrivKeyStore.getAllPrivKey()返回值
	 */
	public void clear(List privKeyList) {
		ArrayList lRemove = new ArrayList();
		ArrayList lAdd = new ArrayList();

		// Removals and additions are collected first, because changing privKeyList while iterating it
		// would throw ConcurrentModificationException.
		for (Iterator it = privKeyList.iterator(); it.hasNext();) {
			X509PubCertAndPrivKey certAndPK = (X509PubCertAndPrivKey) it.next();
			boolean bClearSigner = false;
			boolean bClearDecrypter = false;

			Signable signer = certAndPK.getSigner();
			PrivKeyDecryptable decrypter = certAndPK.getDecrypter();
			if (signer != null && signer instanceof MSCryptoAPI) {
				((MSCryptoAPI) signer).clear();
				bClearSigner = true;
			}
			if (decrypter != null && decrypter instanceof MSCryptoAPI) {
				((MSCryptoAPI) decrypter).clear();
				bClearDecrypter = true;
			}

			// Example: an entry whose signer is an MSCryptoAPI and whose decrypter is some other
			// type is removed, then added back with a null signer and the same decrypter. An entry
			// with no MSCryptoAPI part stays untouched.
			if (bClearSigner && bClearDecrypter) {
				lRemove.add(certAndPK);
			} else if (bClearSigner && decrypter == null) {
				lRemove.add(certAndPK);
			} else if (bClearDecrypter && signer == null) {
				lRemove.add(certAndPK);
			} else if (bClearSigner || bClearDecrypter) {
				lRemove.add(certAndPK);
				if (bClearSigner) {
					lAdd.add(new X509PubCertAndPrivKey(certAndPK.getCert(),
							null, decrypter));
				} else {
					lAdd.add(new X509PubCertAndPrivKey(certAndPK.getCert(),
							signer, null));
				}
			}
		}

		for (Iterator it = lRemove.iterator(); it.hasNext();) {
			privKeyList.remove(it.next());
		}
		// Replacement entries go at the end of privKeyList, so their position changes.
		for (Iterator it = lAdd.iterator(); it.hasNext();) {
			privKeyList.add(it.next());
		}
	}
}
