/*
 * Decodes one DER-encoded SCEP GetCRL request from a stream into a PKCSGetCRL kept for the
 * object's life, and exposes its CRL distribution point, issuer name and serial number, or
 * re-encodes the whole message as Base64. All parsing happens in the constructor, so the getters
 * only read that decoded message.
 */
package net.belrerix.secuInter.server;

import java.io.InputStream;
import java.math.BigInteger;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.scep.PKCSGetCRL;
import net.belrerix.asn1.x509.CRLDistPoint;
import net.belrerix.asn1.x509.X509Name;

public class SCEPPKCSGetCRL {
	private PKCSGetCRL msg = null;
	
	/**
	 * @param msgStream
	 * 			pkcsgetcrl的DER编码形式
	 * @throws SCEPDecodeException
	 * 			若解码失败则抛出异常
	 */
	public SCEPPKCSGetCRL(InputStream msgStream) throws SCEPDecodeException {
		ASN1InputStream asnStream = null;
		DERObject asnObject = null;
		try {
			asnStream = new ASN1InputStream(msgStream);
			asnObject = asnStream.readObject();
			// Only the first ASN.1 object is read; if it is not a sequence, the cast fails and is
			// reported like any other decode error.
			msg = new PKCSGetCRL((ASN1Sequence)asnObject);
		} catch (Exception e) {
			throw new SCEPDecodeException("decode error");
		}
	}
	
	/**
	 * @return  
	 * 			msg中的crl distribution point
	 */
	public CRLDistPoint getCRLDistPoint() {
		return msg.getCRLDistPoint();
	}
	
	/**
	 * @return 
	 * 			msg中发行者的X509名称
	 */
	public X509Name getIssuer() {
		return msg.getIssuerAndSerialNumber().getName();
	}
	
	/**
	 * @return  
	 * 			msg中证书的序列号
	 */
	public BigInteger getSerialNumber() {
		return msg.getIssuerAndSerialNumber().getSerialNumber().getValue();
	}
	
	/**
	 * @return  
	 * 			msg的base64编码
	 */
	public String toBase64String() {
		byte[] asnMsg = DEROutputStream.DEREncode(msg);
		if(asnMsg == null)
			return "";
		return net.belrerix.util.encoders.Base64.encodeToString(asnMsg, 0, asnMsg.length, 3);
	}
}
