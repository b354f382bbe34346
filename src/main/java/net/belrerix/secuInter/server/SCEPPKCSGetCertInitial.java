/*
 * Decodes a DER-encoded SCEP GetCertInitial request from a stream into a PKCSGetCertInitial and
 * exposes its issuer and subject names, or re-encodes it as Base64. Parsing is done once in the
 * constructor, and the getters read that single decoded message.
 */
package net.belrerix.secuInter.server;

import java.io.InputStream;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.scep.PKCSGetCertInitial;
import net.belrerix.asn1.x509.X509Name;

public class SCEPPKCSGetCertInitial {
	private PKCSGetCertInitial msg = null;
	
	/**
	 * @param msgStream
	 * 			pkcsgetcertinitial的DER编码形式
	 * @throws SCEPDecodeException
	 * 			若解码失败则抛出异常
	 */
	public SCEPPKCSGetCertInitial(InputStream msgStream) throws SCEPDecodeException {
		ASN1InputStream asnStream = null;
		DERObject asnObject = null;
		try {
			asnStream = new ASN1InputStream(msgStream);
			asnObject = asnStream.readObject();
			msg = new PKCSGetCertInitial((ASN1Sequence)asnObject);
		} catch (Exception e) {
			throw new SCEPDecodeException("decode error");
		}
	}
	
	/**
	 * @return  
	 * 			msg请求中的issuer
	 */
	public X509Name getIssuer() {
		return msg.getIssuer();
	}
	
	/**
	 * @return  
	 * 			msg请求中的subject
	 */
	public X509Name getSubject() {
		return msg.getSubject();
	}
	
	/**
	 * @return  
	 * 			msg的base64编码形式
	 */
	public String toBase64String() {
		// If DER encoding yields null, an empty string is returned instead of null, so callers
		// must treat an empty result as a failed encoding.
		byte[] asnMsg = DEROutputStream.DEREncode(msg);
		if(asnMsg == null)
			return "";
		return net.belrerix.util.encoders.Base64.encodeToString(asnMsg, 0, asnMsg.length, 3);
	}
}
