/*
 * Decodes a DER-encoded SCEP GetCert request, an issuer name and certificate serial number pair,
 * from a stream, then exposes both fields or re-encodes the message as Base64. Decoding happens
 * once, in the constructor.
 */
package net.belrerix.secuInter.server;

import java.io.InputStream;
import java.math.BigInteger;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.cms.IssuerAndSerialNumber;
import net.belrerix.asn1.x509.X509Name;

public class SCEPPKCSGetCert {
	private IssuerAndSerialNumber msg = null;
	
	/**
	 * @param msgStream
	 * 			pkcsgetcert的DER编码形式
	 * @throws SCEPDecodeException
	 * 			若解码失败则抛出异常
	 */
	public SCEPPKCSGetCert(InputStream msgStream) throws SCEPDecodeException {
		ASN1InputStream asnStream = null;
		DERObject asnObject = null;
		try {
			asnStream = new ASN1InputStream(msgStream);
			asnObject = asnStream.readObject();
			// The first object read must be a sequence; a wrong type, a read error or a malformed
			// structure all become the same SCEPDecodeException.
			msg = new IssuerAndSerialNumber((ASN1Sequence)asnObject);
		} catch (Exception e) {
			throw new SCEPDecodeException("decode error");
		}
	}

	/**
	 * @return 
	 * 			msg中的发行者的X509名称
	 */
	public X509Name getName() {
		return msg.getName();
	}
	
	/**
	 * @return  
	 * 			msg中的证书的序列号
	 */
	public BigInteger getSerialNumber() {
		// Unwraps the ASN.1 integer into a BigInteger.
		return msg.getSerialNumber().getValue();
	}
	
	/**
	 * @return  
	 * 			msg的base64编码形式
	 */
	public String toBase64String() {
		byte[] asnMsg = DEROutputStream.DEREncode(msg);
		if(asnMsg == null)
			return "";
		return net.belrerix.util.encoders.Base64.encodeToString(asnMsg, 0, asnMsg.length, 3);
	}
}
