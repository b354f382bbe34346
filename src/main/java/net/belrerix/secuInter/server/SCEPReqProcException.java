/*
 * Carries why an SCEP request failed, plus the message type, transaction ID, sender nonce and
 * digest algorithm used to build an error response. A caller checks canGenerateResp, then uses
 * TofailInfo to map the internal reason to an SCEPType failure code; the two-argument constructor
 * leaves the response fields unset, so such exceptions cannot produce a response.
 */
package net.belrerix.secuInter.server;

import net.belrerix.secuInter.Algorithm;
import net.belrerix.secuInter.MessageDigest;

public class SCEPReqProcException extends Exception {
	private static final long serialVersionUID = 1056218675970112165L;
	
	/**
	 * Internal reason codes; several, such as DECODEERROR, DECRYPTERROR and BADREQUEST, map to the
	 * same badRequest failure code.
	 */
	public static final int DECODEERROR = 1;
	public static final int DECRYPTERROR = 2;
	public static final int BADALGORITHM = 3;
	public static final int BADMESSAGECHECK = 4;
	public static final int BADREQUEST = 5;
	public static final int BADTIME = 6;
	public static final int BADCERTID = 7;
	
	private int reason = 0;
	private int messageType = 0;
	private byte[] senderNonce = null;
	private Algorithm hashAlgo = null;
	private String transactionID = null;
	
	public SCEPReqProcException(int reason, int messageType, String transactionID, byte[] senderNonce, Algorithm hashAlgo, String message) {
		super(message);
		this.reason = reason;
		this.messageType = messageType;
		this.transactionID = transactionID;
		this.senderNonce = senderNonce;
		this.hashAlgo = hashAlgo;
	}
	
	public SCEPReqProcException(int reason, String message) {
		super(message);
		this.reason = reason;
	}
	
	/**
	 * @return  
	 * 			异常原因对应的错误信息
	 */
	public int TofailInfo() {
		// Returns -1 both when no response can be built and for an unknown reason; for example,
		// reason 3 with a non-empty ID and nonce gives SCEPType.badAlg.
		if(!canGenerateResp())
			return -1;
		switch (reason) {
		case DECODEERROR:
			return SCEPType.badRequest;
		case DECRYPTERROR:
			return SCEPType.badRequest;
		case BADALGORITHM:
			return SCEPType.badAlg;
		case BADMESSAGECHECK:
			return SCEPType.badMessageCheck;
		case BADREQUEST:
			return SCEPType.badRequest;
		case BADTIME:
			return SCEPType.badTime;
		case BADCERTID:
			return SCEPType.badCertId;
		default:
			return -1;
		}
	}

	/**
	 * @return  
	 * 			此异常是否能用来生成响应
	 */
	public boolean canGenerateResp() {
		if(transactionID == null || senderNonce == null)
			return false;
		if(transactionID.length() == 0 || senderNonce.length == 0)
			return false;
		return true;
	}
	
	/**
	 * @return 
	 * 			异常的消息类型
	 */
	public int getMessageType(){
		return this.messageType;
	}
	
	/**
	 * @return 
	 * 			异常的原因代号
	 */
	public int getReason() {
		return this.reason;
	}
	
	/**
	 * @return 
	 * 			异常中的摘要算法
	 */
	public Algorithm gethashAlgo() {
		// Falls back to MD5 when no algorithm was given, as with exceptions built by the
		// two-argument constructor.
		if(this.hashAlgo == null)
			return MessageDigest.MD5;
		return this.hashAlgo;
	}
	
	/**
	 * @return  
	 * 			senderNonce
	 */
	public byte[] getsenderNonce() {
		return this.senderNonce;
	}
	
	/**
	 * @return 
	 * 			transactionID
	 */
	public String gettransactionID() {
		return this.transactionID;
	}
}
