/*
 * Parses a PKCS#10 certification request given as a DER stream, bare Base64 or PEM text, and reads
 * from it the challenge password, device serial, FQDN and IP address. Both constructors end in
 * init, which stores the parsed request in req; every other method only reads that field. The FQDN
 * and IP getters search the subjectAltName in the extension attribute first and then fall back to
 * the subject DN. Malformed fields raise SCEPDecodeException, while matchPubKey and verify report
 * a failed check as false.
 */
package net.belrerix.secuInter.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.BadEncodeException;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERIA5String;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERPrintableString;
import net.belrerix.asn1.DERString;
import net.belrerix.asn1.cms.Attribute;
import net.belrerix.asn1.cms.Attributes;
import net.belrerix.asn1.pkcs.CertificationRequest;
import net.belrerix.asn1.x509.AttributeTypeAndValue;
import net.belrerix.asn1.x509.DirectoryString;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralNames;
import net.belrerix.asn1.x509.RelativeDistinguishedName;
import net.belrerix.asn1.x509.X509Extension;
import net.belrerix.asn1.x509.X509Extensions;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.X509PubKeyCertificate;
import net.belrerix.util.encoders.Base64;
import net.belrerix.util.encoders.Hex;
import net.belrerix.util.encoders.PEM;

/**
 * PKCS10结构封装
 */
public class SCEPPKCS10 
{
	/**
	 * Set only by init during construction and read by every other method, including
	 * matchPubKey(SCEPPKCS10) on another instance.
	 */
	private CertificationRequest req;
	
	/**
	 * 构造函数
	 * @param in 数据流（DER编码）
	 * @throws SCEPDecodeException
	 */
	public SCEPPKCS10(InputStream in) throws SCEPDecodeException
	{
		init(in);
	}
	
	/**
	 * 构造函数
	 * @param data PKCS10信息（DER编码的Base64字符串或PEM格式）
	 * @throws SCEPDecodeException
	 */
	public SCEPPKCS10(String data) throws SCEPDecodeException
	{
		if(data.length() == 0) 
		{
			throw new SCEPDecodeException("length is zero");
		}
		
		ByteArrayInputStream in;
		// A DER request starts with the SEQUENCE byte 0x30, whose Base64 text begins with 'M', so
		// such input is decoded as bare Base64; anything else is treated as PEM.
		if(data.charAt(0) == 'M')
		{
			// The buffer is sized from the text length, rv is the count of bytes actually decoded
			// and bounds the stream, and -1 means a failure.
			byte val[] = new byte[Base64.getDecodedLength(data.length())];
			int rv = Base64.decode(data,val,0,0);
			if(rv == -1)
			{
				throw new SCEPDecodeException("base64 decode error");
			}
			in = new ByteArrayInputStream(val,0,rv);
		}
		else
		{
			// The NEW CERTIFICATE REQUEST label is tried first, then CERTIFICATE REQUEST; decoding
			// fails only when both give null.
			byte[] val = PEM.decode(data,"NEW CERTIFICATE REQUEST");
			if(val == null)
			{
				val = PEM.decode(data,"CERTIFICATE REQUEST");
				if(val == null)
				{
					throw new SCEPDecodeException("pem decode error");
				}
			}
			in = new ByteArrayInputStream(val);
		}
		
		init(in);
	}
	
	
	
	/**
	 * 返回挑战密码
	 * @return 返回挑战密码（如果不存在返回null）
	 * @throws SCEPDecodeException
	 */
	public String getChallengePassword() throws SCEPDecodeException
	{
		// Uses the first attribute of type 1.2.840.113549.1.9.7. A request with no attribute block
		// or no such attribute gives null.
		Attributes attrs = req.getCertificationRequestInfo().getAttributes();
		if (attrs == null)
			return null;
		Attribute attr[] = attrs.getAttribute();
		for (int i = 0; i < attr.length; i ++)
		{
			if (attr[i].getAttrType().getId().equals("1.2.840.113549.1.9.7"))
			{
				ASN1Set set = attr[i].getAttrValues();
				// The attribute must hold exactly one value, and that value must be a DERString;
				// zero or several values count as a bad encoding rather than one being picked.
				if (set == null || set.size() != 1)
					throw new SCEPDecodeException("challgepassword bad encode");
				if (!(set.getObjectAt(0) instanceof DERString))
					throw new SCEPDecodeException("challgepassword bad encode");
				// Parse errors from DirectoryString, whether unchecked or BadEncodeException,
				// become SCEPDecodeException, so callers handle one checked type.
				try
				{
					DirectoryString dirstr = new DirectoryString(
							(DERString)set.getObjectAt(0));
					return dirstr.getString();
				}catch(IllegalArgumentException e)
				{
					throw new SCEPDecodeException("challgepassword bad encode");
				}
				catch (BadEncodeException e)
				{
					throw new SCEPDecodeException("challgepassword bad encode");
				}
			}
		}
		return null;
	}
	
	/**
	 * 返回设备序列号
	 * 
	 * @return 返回设备序列号（如果不存在返回null）
	 * @throws SCEPDecodeException
	 */
	public String getDeviceSerial() throws SCEPDecodeException
	{
		X509Name subj = req.getCertificationRequestInfo().getSubject();
		ASN1EncodableVector v = subj.getRDNs();
		for (int i = 0; i < v.size(); i ++)
		{
			RelativeDistinguishedName rdn = (RelativeDistinguishedName)v.get(i);
			ASN1EncodableVector v2 = rdn.getItems();
			for (int j = 0; j < v2.size(); j ++)
			{
				AttributeTypeAndValue attrval = (AttributeTypeAndValue)v2.get(j);
				if (attrval.getType().getId().equals("2.5.4.5"))
				{
					DEREncodable obj = attrval.getValue();
					if (!(obj instanceof DERPrintableString))
						throw new SCEPDecodeException("SN bad encode");
					try
					{
						return ((DERPrintableString)obj).getString();
					}catch(IllegalArgumentException e)
					{
						throw new SCEPDecodeException("SN bad encode");
					}
					catch (BadEncodeException e)
					{
						throw new SCEPDecodeException("SN bad encode");
					}
				}
			}
		}
		return null;
	}

	/**
	 * 将PKCS10信息DER编码后进行返回
	 * @return 返回DER编码后的字节数组
	 */
	public byte[] getEncodeValue()
	{
		return DEROutputStream.DEREncode(req);
	}
	
	/**
	 * Subject-DN fallback for getFQDN(). It returns the first 1.2.840.113549.1.9.2 value, or null
	 * if the subject is null or has none. A DERIA5String is read directly, and any other DERString
	 * goes through DirectoryString.
	 */
	private String getFQDN(X509Name subj) throws SCEPDecodeException
	{
		if (subj == null)
			return null;
		ASN1EncodableVector v = subj.getRDNs();
		for (int i = 0; i < v.size(); i ++)
		{
			RelativeDistinguishedName rdn = (RelativeDistinguishedName)v.get(i);
			ASN1EncodableVector v2 = rdn.getItems();
			for (int j = 0; j < v2.size(); j ++)
			{
				AttributeTypeAndValue attrval = (AttributeTypeAndValue)v2.get(j);
				if (attrval.getType().getId().equals("1.2.840.113549.1.9.2"))
				{
					DEREncodable obj = attrval.getValue();
					if (!(obj instanceof DERString))
						throw new SCEPDecodeException("FQDN bad encode");
					try
					{
						if (obj instanceof DERIA5String)
							return ((DERIA5String)obj).getString();
						DirectoryString dirstr = new DirectoryString(
								(DERString)obj);
						return dirstr.getString();
					}catch(IllegalArgumentException e)
					{
						throw new SCEPDecodeException("FQDN bad encode");
					}
					catch (BadEncodeException e)
					{
						throw new SCEPDecodeException("FQDN bad encode");
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 返回FQDN信息
	 * @return 返回FQDN信息（如果不存在则返回null）
	 * @throws SCEPDecodeException
	 */
	public String getFQDN() throws SCEPDecodeException
	{
		DERObject obj;
		// Only attributes of type 1.2.840.113549.1.9.14 are examined, and each must be
		// single-valued. With no attribute block at all, the subject DN is searched straight away.
		Attributes attrs = req.getCertificationRequestInfo().getAttributes();
		if (attrs == null)
			return getFQDN(req.getCertificationRequestInfo().getSubject());
		Attribute attr[] = attrs.getAttribute();
		for (int i = 0; i < attr.length; i ++)
		{
			if (attr[i].getAttrType().getId().equals("1.2.840.113549.1.9.14"))
			{
				ASN1Set set = attr[i].getAttrValues();
				if (set == null || set.size() != 1)
					throw new SCEPDecodeException("FQDN bad encode");
				X509Extensions exts = null;
				try
				{
					// If the value is neither X509Extensions nor a sequence, or the extensions
					// lack a subjectAltName, continue leaves the try and moves to the next
					// attribute.
					if (set.getObjectAt(0) instanceof X509Extensions)
						exts = (X509Extensions)set.getObjectAt(0);
					else if (set.getObjectAt(0) instanceof ASN1Sequence)
						exts = new X509Extensions((ASN1Sequence)set.getObjectAt(0));
					else
						continue;
					X509Extension ext = exts.getExtension(
							X509Extensions.SubjectAlternativeName);
					if (ext == null)
						continue;
					obj = ext.getObject();
					if (obj == null)
						throw new SCEPDecodeException("FQDN bad encode");
					if (!(obj instanceof ASN1Sequence))
						throw new SCEPDecodeException("FQDN bad encode");
					
					GeneralNames gns = new GeneralNames((ASN1Sequence)obj);
					GeneralName gn[] = gns.getNames();
					// The first GeneralName carrying a DNS name wins. A SAN with no DNS entry lets
					// the outer loop go on to later attributes.
					for (int j = 0; j < gn.length; j ++)
					{
						DERIA5String dns = gn[j].getDNSName();
						if (dns != null)
							return dns.getString();
					}
				}catch(IllegalArgumentException e)
				{
					// Only IllegalArgumentException is converted here; a SCEPDecodeException
					// thrown inside the try is not caught and passes straight out.
					throw new SCEPDecodeException("FQDN bad encode");
				}
			}
		}
		return getFQDN(req.getCertificationRequestInfo().getSubject());
	}
	
	/**
	 * Subject-DN fallback for getIP(). It returns the first 1.2.840.113549.1.9.8 value, read
	 * through DirectoryString, or null if the subject is null or has none.
	 */
	private String getIP(X509Name subj) throws SCEPDecodeException
	{
		if (subj == null)
			return null;
		ASN1EncodableVector v = subj.getRDNs();
		for (int i = 0; i < v.size(); i ++)
		{
			RelativeDistinguishedName rdn = (RelativeDistinguishedName)v.get(i);
			ASN1EncodableVector v2 = rdn.getItems();
			for (int j = 0; j < v2.size(); j ++)
			{
				AttributeTypeAndValue attrval = (AttributeTypeAndValue)v2.get(j);
				if (attrval.getType().getId().equals("1.2.840.113549.1.9.8"))
				{
					DEREncodable obj = attrval.getValue();
					if (!(obj instanceof DERString))
						throw new SCEPDecodeException("IP bad encode");
					try
					{
						DirectoryString dirstr = new DirectoryString(
								(DERString)obj);
						return dirstr.getString();
					}catch(IllegalArgumentException e)
					{
						throw new SCEPDecodeException("IP bad encode");
					}
					catch (BadEncodeException e)
					{
						throw new SCEPDecodeException("IP bad encode");
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 返回IP信息
	 * @return 返回IP信息（如果不存在则返回null）
	 * @throws SCEPDecodeException
	 */
	public String getIP() throws SCEPDecodeException
	{
		DERObject obj;
		// Uses the same search order as getFQDN(): single-valued 1.2.840.113549.1.9.14 attributes
		// first, then the subject DN. Here the first GeneralName with a non-empty getIP array
		// decides the result.
		Attributes attrs = req.getCertificationRequestInfo().getAttributes();
		if (attrs == null)
			return getIP(req.getCertificationRequestInfo().getSubject());
		Attribute attr[] = attrs.getAttribute();
		for (int i = 0; i < attr.length; i ++)
		{
			if (attr[i].getAttrType().getId().equals("1.2.840.113549.1.9.14"))
			{
				ASN1Set set = attr[i].getAttrValues();
				if (set == null || set.size() != 1)
					throw new SCEPDecodeException("IP bad encode");
				X509Extensions exts = null;
				try
				{
					if (set.getObjectAt(0) instanceof X509Extensions)
						exts = (X509Extensions)set.getObjectAt(0);
					else if (set.getObjectAt(0) instanceof ASN1Sequence)
						exts = new X509Extensions((ASN1Sequence)set.getObjectAt(0));
					else
						continue;
					X509Extension ext = exts.getExtension(
							X509Extensions.SubjectAlternativeName);
					if (ext == null)
						continue;
					obj = ext.getObject();
					if (obj == null)
						throw new SCEPDecodeException("IP bad encode");
					if (!(obj instanceof ASN1Sequence))
						throw new SCEPDecodeException("IP bad encode");
					
					GeneralNames gns = new GeneralNames((ASN1Sequence)obj);
					GeneralName gn[] = gns.getNames();
					for (int j = 0; j < gn.length; j ++)
					{
						byte[] ip = gn[j].getIP();
						// An empty array is passed over. A non-empty one must be 4 or 16 bytes,
						// and any other length throws instead of falling back to the subject.
						if (ip.length != 0)
						{
							if (ip.length == 4)
							{
								String ipText = "";
								for (int k = 0; k < 4; k ++)
								{
									// Java bytes are signed, so a stored 0xC0 reads as -64 and
									// becomes 192 after adding 256; the four values are joined
									// with dots.
									int v = ip[k];
									// 字节按无符号数输出
									if (v < 0)
										v += 256;
									ipText += String.valueOf(v);
									if(k != 3) 
										ipText += ".";
								}
								return ipText;
							}
							else if (ip.length == 16)
							{
								// Each of the 16 bytes is printed on its own as hex and joined
								// with ':', giving 16 one-byte groups.
								String ipText = "";
								for (int k = 0; k < 16; k ++)
								{
									ipText += Hex.encodeToString(ip, k, 1);
									if(k != 15) 
										ipText += ":";
								}
								return ipText;
							}
							else
								throw new SCEPDecodeException("IP bad encode");
						}
					}
				}catch(IllegalArgumentException e)
				{
					throw new SCEPDecodeException("FQDN bad encode");
				}
			}
		}
		return getIP(req.getCertificationRequestInfo().getSubject());
	}
	
	/**
	 * 返回PEM格式编码的PKCS10信息
	 * @return 返回PEM格式编码的PKCS10信息
	 */
	public String getPEMEncodeValue()
	{
		// Returns null when the encoder yields nothing; otherwise the DER bytes are armored under
		// NEW CERTIFICATE REQUEST, the first label the String constructor accepts.
		byte[] data = DEROutputStream.DEREncode(req);
		if(data == null || data.length == 0) 
		{
			return null;
		}
		return PEM.encode("NEW CERTIFICATE REQUEST", data, 0, data.length,0);
		
	}

	/**
	 * 获取证书申请主题的DN字符串
	 * <br><b>参考说明</b>
	 * <br>如果forward为false则返回为反向：国家C=CN，地区L=SampleCity，机构O=ExampleOrg，机构单位OU=DEVICE,通用名CN=000000000000000000001
	 * <br>转换为正向：CN=000000000000000000001,OU=DEVICE,O=ExampleOrg,L=SampleCity,C=CN
	 * @param forward 指按照正向还是反向转换字符串,正向为true，否则为false
	 * @param objectids 指定dn转换字符串中字段对应到oid的映射关系，字段对应到oid应为字符串键值对，如果为null则字段属性oid
	 * @return 返回DN字符串（如果不存在返回null）
	 */
	public String getSubjectName(boolean forward,Map objectids)
	{
		return req.getCertificationRequestInfo().getSubject().ToString(forward,objectids);
	}
	
	/**
	 * Reads one ASN.1 object and builds the request from it. Any exception, including a
	 * ClassCastException when that object is not a sequence, becomes SCEPDecodeException.
	 */
	private void init(InputStream in) throws SCEPDecodeException
	{
		try
		{
			ASN1InputStream asnIn = new ASN1InputStream(in);
			DERObject obj = asnIn.readObject();
			req = new CertificationRequest((ASN1Sequence)obj);
		}
		catch(Exception e)
		{
			throw new SCEPDecodeException("decode error");
		}
	}
	
	/**
	 * 验证公钥是否匹配
	 * @param cert 证书
	 * @return 匹配返回true,否则返回false
	 */
	public boolean matchPubKey(X509PubKeyCertificate cert)
	{
		try
		{
			if(cert == null)
			{
				return false;
			}
			// Equality of SubjectPublicKeyInfo decides the match. A null certificate, or any
			// exception while reading either structure, gives false instead of an error.
			return req.getCertificationRequestInfo().getSubjectPublicKeyInfo()
				.equals(cert.getX509CertificateStructure().getSubjectPublicKeyInfo());
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * 验证公钥是否匹配
	 * @param p10 PKCS10结构实例
	 * @return 匹配返回true,否则返回false
	 */
	public boolean matchPubKey(SCEPPKCS10 p10)
	{
		try
		{
			if(p10 == null)
			{
				return false;
			}
			return req.getCertificationRequestInfo().getSubjectPublicKeyInfo().equals(
				p10.req.getCertificationRequestInfo().getSubjectPublicKeyInfo());
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * 验证PKCS10请求的签名正确性
	 * @return 正确返回true，否则返回false
	 */
	public boolean verify()
	{
		// The signature over CertificationRequestInfo is checked with the public key carried in
		// the same request, and the signature bit string is passed as raw bytes.
		int rv = X509PubKeyCertificate.verify(req.getCertificationRequestInfo(),
				req.getSignatureAlgorithm(),req.getSignature().toDERBitString().getBytes(),
			req.getCertificationRequestInfo().getSubjectPublicKeyInfo(),null);
		// 返回1表示验证成功
		if(rv != 1)
		{
			return false;
		}
		return true;
	}
	
}
