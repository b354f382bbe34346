/*
 * Signs and decrypts with RSA private keys held on a device reached through a JNI library that is
 * loaded with the class. A device context held in DTContext is passed to every native call and
 * released by clear(). Signing hashes the data in Java and sends only the digest, the device hash
 * ID and the resource flag. The device picks the key by the number that getKeyNumber finds from
 * the certificate's RSA modulus and exponent. The streaming path keeps its digest, hash ID and key
 * number in fields between init, update and sign(), while the single-call sign keeps them in
 * locals.
 */
package net.belrerix.secuInter;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.x509.RSAPublicKeyStructure;

/**
 * 基于DTCSP设备的签名和私钥解密接口实现。初始化时提供厂商DTCSP函数库文件名、配置文件名和密码。<br>
 * 本类只支持RSA私钥。<br>
 * 
 */

public class DTCSP implements Signable,PrivKeyDecryptable {

	private long DTContext;
	/**
	 * Device key number found by init. 0 means no key matched, and clear() resets it to 0.
	 */
	private int keynum;
	/**
	 * Vendor-specific resource flag sent with every signature; it is 0 until setFlag is called.
	 */
	private int flag;
	/**
	 * Digest that update feeds and sign() consumes, replaced on each init.
	 */
	private MessageDigest md;
	private int hashid;
	/**
	 * Always null, because getParam returns null for every algorithm.
	 */
	private byte[] param;
	
	//DTCSP 支持的哈希算法ID
	public static int NOHASHID = 1;
	/**
	 * Device hash IDs returned by getHashId. 0 lies outside this set, so it signals an unsupported
	 * algorithm.
	 */
	private static int MD2 = 1;
	private static int MD5 = 2;
	private static int SHA1 = 3;
	private static int SHA224 = 4;
	private static int SHA256 = 5;
	private static int SHA384 = 6;
	private static int SHA512 = 7;
	private static int MD5SHA1 = 8;
	
	/**
	 * If the native library is missing, class loading fails before any constructor runs.
	 */
	static
	{
		System.loadLibrary("BELRERIX_DTCSP_JNI");
	}
	
	/**
	 * 本地方法，用于配置DT设备。	
	 * @param libName DTCSP厂商函数库文件名。
	 * @param configFileName DTCSP厂商提供的配置文件名。
	 * @param pwd 设备访问密码。
	 * @return 初始化成功，则返回true;否则返回false。
	 */
	private native boolean init(String libName,String configFileName,String pwd);
	
	private native void clear(long context);
	
	/**
	 * 获得对应公钥的私钥序号。
	 * @param modulus RSA公钥模数。
	 * @param publicExponent RSA公钥指数。
	 * @return 私钥序号，未找到则返回0。
	 */
	private native int getKeyNumber(long context,byte[] modulus,byte[] publicExponent);

	/**
	 * 本地RSA签名接口，按照私钥序号对哈希值签名。
	 * @throws SignFailException
	 */
	private native byte[] sign(long DTContext,int keynum,int flag,int hashAlgoId,byte[] param,byte[] hash) throws SignFailException;
	
	/**
	 * 本地RSA解密接口，按照公钥找到对应私钥进行解密。
	 */
	private native byte[] decrypt(long DTContext, byte[] modulus ,byte[] publicExponent,String algoID,byte[] param,byte[] ciper);
	
	/**
	 * 用于配置DT设备
	 * @param libName DTCSP厂商函数库文件名。
	 * @param configFileName DTCSP厂商提供的配置文件名。
	 * @param pwd 设备访问密码。
	 * @throws InitDeviceException 如果配置DT设备失败，则抛出本异常。
	 */
	public DTCSP(String libName,String configFileName,String pwd) throws InitDeviceException{	
		// The failure message names the library and the config file but leaves out the password.
		if(!init(libName,configFileName,pwd))
			throw new InitDeviceException("Init DTCSP Fail.libname="+libName+
					                      ",Config File Name="+configFileName);
	}
	
	/**
	 * 用于设置DTCSP设备的资源标志。该标志与签名函数一起使用。具体的标志依赖于制造商
	 * @param flag 资源标志。
	 */
	public void setFlag(int flag){
		this.flag = flag;
	}

	/**
	 * 用于初始化以进行一次签名操作。
	 * @param cert 签名证书。
	 * @param algo 该参数指定了要使用的签名算法。
	 * @return 初始化成功，则返回true; 否则返回false。	 
	 */
	public boolean init(X509PubKeyCertificate cert,Algorithm algo){
	
		// md is assigned before any other check, so even a false return replaces the digest left
		// by an earlier init.
		md = DTCSP.getMD(algo);
		if(md==null)
			return false;
		
		// getMD accepts the DSA and ECDSA signature OIDs, so they are refused here, leaving only
		// RSA signatures.
		if(algo.getId().equals("1.2.840.10040.4.3") ||
				algo.getId().equals("1.2.840.10045.4.1"))
			return false;

		
		
		// The subject key must carry algorithm OID 1.2.840.113549.1.1.1, the same ID that
		// KeyStoreSignAndDecrypt.decrypt requires.
		if(!cert.cert.getTBSCertificate().getSubjectPublicKeyInfo().getAlgorithmId().getObjectId().getId().equals("1.2.840.113549.1.1.1"))
			return false;
		
		param = DTCSP.getParam(algo);
		
		hashid = DTCSP.getHashId(algo);
		if(hashid==0)
			return false;

		
		RSAPublicKeyStructure rsa = this.getRSAPubKey(cert);
		if(rsa==null)
			return false;
		
		// BigInteger.toByteArray gives the minimal two's-complement form, so a modulus with its
		// top bit set is sent with a leading zero byte.
		this.keynum = this.getKeyNumber(DTContext, rsa.getModulus().toByteArray(), rsa.getPublicExponent().toByteArray());
		if(keynum==0)
			return false;
		
		return true;
	}
	
    /**
     * 向签名中追加数据。
     * @param data 要追加为计算签名的数据。
	 */
	public void update(byte[] data,int off,int length){
		// Needs a prior init that returned true. Data keeps accumulating until sign() resets the
		// digest.
		md.update(data,off,length);
	}
	
    /**
     * 用于结束一次签名操作，返回计算出的签名。
     * @return 计算的签名。
     * @throws SignFailException 无法计算签名值。
	 */
	public byte[] sign() throws SignFailException{
		// Resetting right after reading the hash lets one init serve several signatures: later
		// update calls start a new digest under the same key, hash ID and flag.
		byte[] hash = md.getHashValue();
		md.reset();
		
		return this.sign(DTContext, this.keynum, this.flag,hashid,param,hash);
	}
	
    /**
     * 用于解密计算。
     * @param cert 解密证书。
     * @param algo 解密算法。
     * @param ciper 需要解密的密文。
     * @return 解密输出的明文。
	 */
	public byte[] decrypt(X509PubKeyCertificate cert, Algorithm algo,byte[] ciper){
		RSAPublicKeyStructure rsa = this.getRSAPubKey(cert);
		if(rsa==null)
			return null;
		
		// The algorithm OID goes to the device unchanged with a null parameter. The only refusal
		// made here is a key that does not parse as RSA, which returns null.
		return decrypt(this.DTContext,rsa.getModulus().toByteArray(), rsa.getPublicExponent().toByteArray(), algo.getId(), null, ciper);
	}
	
	/**
	 * 释放DT设备上下文。
	 */
	public void clear(){
		// After release both handles are zeroed, while md and hashid keep their values.
		this.clear(DTContext);
		DTContext = 0;
		keynum = 0;
	}
	
    /**
     * 直接调用第三方签名设备计算签名。
     * 该接口可用于多次签名计算或并发签名计算。
     * @param cert 签名证书。
     * @param algo 该参数指定了要使用的签名算法。
     * @param data 需要计算签名的完整数据。
     * @return 计算的签名值。
     * @throws SignFailException 无法计算签名值。
	 */
	public byte[] sign(X509PubKeyCertificate cert, Algorithm algo, byte[] data) throws SignFailException{
	
		// Repeats init's checks with local md, param, hashid and keynum that shadow the fields, so
		// this path leaves a streaming signature untouched. Only flag is shared.
		MessageDigest md = DTCSP.getMD(algo);
		if(md==null)
			throw new SignFailException(SignFailException.BADALGORITHM,"unsupported algorithm");
		
		// Failures map as follows: an unsupported digest or hash ID gives BADALGORITHM, a DSA or
		// ECDSA OID or a non-RSA key gives BADCERT, and a key absent from the device gives
		// PRIVKEYNOTFOUND.
		if(algo.getId().equals("1.2.840.10040.4.3") ||
				algo.getId().equals("1.2.840.10045.4.1"))
			throw new SignFailException(SignFailException.BADCERT,"algorithm mismatch");

		
		
		if(!cert.cert.getTBSCertificate().getSubjectPublicKeyInfo().getAlgorithmId().getObjectId().getId().equals("1.2.840.113549.1.1.1"))
			throw new SignFailException(SignFailException.BADCERT,"algorithm mismatch");
		
		byte[] param = DTCSP.getParam(algo);
		
		int hashid = DTCSP.getHashId(algo);
		if(hashid==0)
			throw new SignFailException(SignFailException.BADALGORITHM,"unsupported algorithm");

		
		RSAPublicKeyStructure rsa = this.getRSAPubKey(cert);
		if(rsa==null)
			throw new SignFailException(SignFailException.BADCERT,"not rsa");
		
		int keynum = this.getKeyNumber(DTContext, rsa.getModulus().toByteArray(), rsa.getPublicExponent().toByteArray());
		if(keynum==0)
			throw new SignFailException(SignFailException.PRIVKEYNOTFOUND,"private key not found");

        md.update(data,0,data.length);
        byte[] hash = md.getHashValue();
        md.reset();
		
		return this.sign(DTContext, keynum, this.flag,hashid,param,hash);
	}
	
	/**
	 * Parses the subject public key as an RSA key sequence. Any failure, such as a key that is not
	 * an ASN.1 sequence, returns null instead of throwing.
	 */
	private RSAPublicKeyStructure getRSAPubKey(X509PubKeyCertificate cert){
		try{
			DERObject obj = cert.cert.getSubjectPublicKeyInfo().getPublicKey();
			return new RSAPublicKeyStructure((ASN1Sequence)obj);
		}
		catch(Exception e){
			return null;
		}
	}

	
	/**
	 * 根据签名算法获得MessageDigest对象
	 * @param signalgo 签名算法。
	 * @return 对应的MessageDigest对象，不支持则返回null。
	 */
	static MessageDigest getMD(Algorithm signalgo){
		
		// Each call builds a fresh MessageDigest, so no two callers share digest state. Null means
		// unsupported, whether the OID is unmatched or the MessageDigest constructor rejects it.
		try {
			String oid = signalgo.getId();
			
			if(oid.equals("1.2.840.113549.1.1.2"))
				return new MessageDigest(MessageDigest.MD2);
			
			if(oid.equals("1.2.840.113549.1.1.4"))
				return new MessageDigest(MessageDigest.MD5);
			
			if(oid.equals("1.2.840.113549.1.1.5") ||
					oid.equals("1.2.840.10040.4.3") ||
					oid.equals("1.2.840.10045.4.1"))
				return new MessageDigest(MessageDigest.SHA1);
			
			if(oid.equals("1.2.840.113549.1.1.14"))
				return new MessageDigest(MessageDigest.SHA224);
			
			if(oid.equals("1.2.840.113549.1.1.11"))
				return new MessageDigest(MessageDigest.SHA256);
			
			if(oid.equals("1.2.840.113549.1.1.12"))
				return new MessageDigest(MessageDigest.SHA384);
			
			if(oid.equals("1.2.840.113549.1.1.13"))
				return new MessageDigest(MessageDigest.SHA512);
			
			// Only SSLRSASign is matched without regard to case. It gets a combined MD5SHA1 digest
			// built from a new Algorithm rather than a shared constant.
			if(oid.equalsIgnoreCase("SSLRSASign"))
				return new MessageDigest(new Algorithm("MD5SHA1"));

		} catch (BadAlgorithmException e) {
			return null;
		}
		
		return null;
	}
	
	/**
	 * 获得可能需要的算法参数
	 * @param signalgo 签名算法。
	 * @return 算法参数。
	 */
	static byte[] getParam(Algorithm signalgo){
		// Every signature algorithm gets a null parameter, which both init and the single-call
		// sign pass to the device.
		return null;
	}
	
	/**
	 * 获得算法的HashID
	 * @param signalgo 签名算法。
	 * @return HashID，不支持则返回0。
	 */
	static int getHashId(Algorithm signalgo){
		
		// For example, 1.2.840.113549.1.1.11 returns SHA256, value 5, and SSLRSASign returns
		// MD5SHA1, value 8. An unmatched OID returns 0, which both signing paths treat as
		// unsupported.
		String oid = signalgo.getId();
		
		if(oid.equals("1.2.840.113549.1.1.2"))
			return MD2;
		
		if(oid.equals("1.2.840.113549.1.1.4"))
			return MD5;
		
		if(oid.equals("1.2.840.113549.1.1.5") ||
				oid.equals("1.2.840.10040.4.3") ||
				oid.equals("1.2.840.10045.4.1"))
			return SHA1;
		
		if(oid.equals("1.2.840.113549.1.1.11"))
			return SHA256;
		
		if(oid.equals("1.2.840.113549.1.1.14"))
			return SHA224;
		
		if(oid.equals("1.2.840.113549.1.1.12"))
			return SHA384;
		
		if(oid.equals("1.2.840.113549.1.1.13"))
			return SHA512;

		if(oid.equalsIgnoreCase("SSLRSASign"))
			return MD5SHA1;
		
		return 0;
	}
}
