package net.belrerix.secuInter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERBitString;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERUTF8String;
import net.belrerix.asn1.OverflowException;
import net.belrerix.asn1.cms.ContentInfo;
import net.belrerix.asn1.tsa.PKIFreeText;
import net.belrerix.asn1.tsa.TSTInfo;
import net.belrerix.jce.SimplePKCS7SignedData;

/**
 * the time stamp response. it include at least status field,may include time-stamp-token field.
 *  
 *
 */
public class TimeStampResp {

	/**
	 * 请求成功
	 */
	static public final int GRANTED = 0;

	/**
	 * 请求成功，但附加了额外信息
	 */
	static public final int GRANTEDWITHMODS = 1;

	/**
	 * 请求失败
	 */
	static public final int REJECTION = 2;

	/**
	 * 等待
	 */
	static public final int WAITING = 3;

	/**
	 * 吊销警告
	 */
	static public final int REVOCATIONWARINING = 4;

	/**
	 * 吊销通告
	 */
	static public final int REVOCATIONNOTIFICATION = 5;

	/**
	 * 错误的状态
	 */
	static public final int BADSTATUS = -2;

	/**
	 * 解码错误
	 */
	static public final int DECODEERROR = -1;

	/**
	 * in TimeStampResp.getFailInfo() return value
	 * 不支持的算法
	 */
	static public final int BADALG = 1;

	/**
	 * 错误的请求
	 */
	static public final int BADREQUEST = 2;

	/**
	 * 错误的数据格式
	 */
	static public final int BADDATAFORMAT = 3;

	/**
	 * 系统时间不可用
	 */
	static public final int TIMENOTAVAILABLE = 4;

	/**
	 * 不支持的策略
	 */
	static public final int UNACCEPTEDPOLICY = 5;

	/**
	 * 不支持的扩展
	 */
	static public final int UNACCEPTEDEXTENSION = 6;

	/**
	 * 附加信息不可用
	 */
	static public final int ADDINFONOTAVAILABLE = 7;

	/**
	 * 系统错误
	 */
	static public final int SYSTEMFAILURE = 8;

	/**
	 * in TimeStampResp.getFailInfo() return value
	 * 未知错误
	 */
	static public final int UNKNOWNFAILUREINFO = -1;

	/**
	 * in TimeStampResp.getFailInfo() return value
	 * 没有错误
	 */
	static public final int NOFAILUREINFO = 0;

	private int status = -1;

	private int failReason = NOFAILUREINFO;

	private String statusString;

	private TSTInfo tstInfo;

	private net.belrerix.asn1.cms.SignedData signedData;

	private byte[] timeStampToken;

	private ArrayList certs = new ArrayList();

	private X509PubKeyCertificate signCert;

	/**
	 * create a TimeStampResp from the InputStream is
	 * 
	 * @param is -
	 *            a InputStream holding the response.
	 */

	public TimeStampResp(InputStream is) {
		ASN1InputStream asn1In = new ASN1InputStream(is);
		try {
			DERObject obj = asn1In.readObject();
			if (obj instanceof ASN1Sequence == false) {
				status = DECODEERROR;
				return;
			}
			net.belrerix.asn1.tsa.TimeStampResp resp = new net.belrerix.asn1.tsa.TimeStampResp((ASN1Sequence) obj);
			init(resp);
		}
		catch (Exception e) {
			status = DECODEERROR;
		}
	}

	TimeStampResp(net.belrerix.asn1.tsa.TimeStampResp resp) {
		init(resp);
	}

	private void init(net.belrerix.asn1.tsa.TimeStampResp resp) {
		int st = resp.getStatusInfo().getStatus().getValue().intValue();
		status = tranPKIStatus(st);
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			failReason = tranPKIFailureInfo(resp.getStatusInfo().getFailureInfo());
		}
		else {
			ContentInfo ci = resp.getTimeStampToken();
			if (ci == null) {
				status = DECODEERROR;
			}
			else if (ci.getContentType().getId().equals("1.2.840.113549.1.7.2") == false) {
				status = DECODEERROR;
			}
			else {
				DEREncodable obj = ci.getContent();
				if (obj instanceof ASN1Sequence == false
						&& obj instanceof net.belrerix.asn1.cms.SignedData == false) {
					status = DECODEERROR;
				}
				else {
					if (obj instanceof ASN1Sequence) {
						try {
							signedData = new net.belrerix.asn1.cms.SignedData((ASN1Sequence) obj);
						}
						catch (Exception e) {
							status = DECODEERROR;
						}
					}
					else {
						signedData = (net.belrerix.asn1.cms.SignedData) obj;

					}
					if (status != DECODEERROR) {
						if (signedData.getContentInfo().getContentType().getId()
								.equals("1.2.840.113549.1.9.16.1.4") == false) {
							status = DECODEERROR;
						}
						else {
							obj = signedData.getContentInfo().getContent();
							if (obj instanceof ASN1OctetString == false) {
								status = DECODEERROR;
							}
							else {
								try {
									tstInfo = new TSTInfo(
											(ASN1Sequence) ((ASN1OctetString) obj).getInnerObject());
								}
								catch (Exception e) {
									status = DECODEERROR;
								}
							}
						}
					}
					if (status != DECODEERROR) {
						if (signedData.getSignerInfos().size() != 1) {
							status = DECODEERROR;
						}
						else {
							timeStampToken = DEROutputStream.DEREncode(ci);
						}
					}
				}
			}
		}

		tranStatusString(resp.getStatusInfo().getStatusString());
	}

	private int tranPKIStatus(int pkiStatus) {
		if (pkiStatus == 0) {
			return GRANTED;
		}
		else if (pkiStatus == 1) {
			return GRANTEDWITHMODS;
		}
		else if (pkiStatus == 2) {
			return REJECTION;
		}
		else if (pkiStatus == 3) {
			return WAITING;
		}
		else if (pkiStatus == 4) {
			return REVOCATIONWARINING;
		}
		else if (pkiStatus == 5) {
			return REVOCATIONNOTIFICATION;
		}
		else {
			return BADSTATUS;
		}
	}

	private int tranPKIFailureInfo(DERBitString bitstring) {
		if (bitstring == null) {
			return NOFAILUREINFO;
		}
		try {
			long pkiFailureInfo = bitstring.getValue();
			if (pkiFailureInfo == 1L) {
				return BADALG;
			}
			else if (pkiFailureInfo == 4L) {
				return BADREQUEST;
			}
			else if (pkiFailureInfo == 32L) {
				return BADDATAFORMAT;
			}
			else if (pkiFailureInfo == 16384L) {
				return TIMENOTAVAILABLE;
			}
			else if (pkiFailureInfo == 32768L) {
				return UNACCEPTEDPOLICY;
			}
			else if (pkiFailureInfo == 65536L) {
				return UNACCEPTEDEXTENSION;
			}
			else if (pkiFailureInfo == 131072L) {
				return ADDINFONOTAVAILABLE;
			}
			else if (pkiFailureInfo == 33554432L) {
				return SYSTEMFAILURE;
			}
			else {
				return UNKNOWNFAILUREINFO;
			}
		}
		catch (OverflowException e) {
			return UNKNOWNFAILUREINFO;
		}
	}

	private void tranStatusString(PKIFreeText freeText) {
		if (freeText == null) {
			statusString = null;
			return;
		}
		statusString = "";
		DERUTF8String[] utf8s = freeText.getString();
		for (int i = 0; i < utf8s.length; i++) {
			try {
				statusString += utf8s[i].getString();
			}
			catch (Exception e) {
				continue;
			}
		}
	}

	/**
	 * return the status of this response.
	 * 
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * return the failReason of this response.
	 * 
	 */
	public int getFailInfo() {
		return failReason;
	}

	/**
	 * return the StatusString of this response.
	 * 
	 */
	public String getStatusString() {
		return statusString;
	}

	/**
	 * return the DER encoded timeStampToken of this response.
	 * 
	 */
	public byte[] getTimeStampToken() {
		return timeStampToken;
	}

	/**
	 * 增加验签使用的证书.
	 * 
	 * @param cert
	 */
	public void addCert(X509PubKeyCertificate cert) {
		certs.add(cert);
	}

	/**
	 * 验证时间戳返回数据,
	 * 
	 * @return 验证通过返回1,验证未通过返回0,不支持的时间戳返回0,出错返回0.
	 */
	public int verify() {
		SimplePKCS7SignedData s;
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			return 0;
		}
		s = new SimplePKCS7SignedData(signedData);
		for (int i = 0; i < certs.size(); i++) {
			s.addCertficate(((X509PubKeyCertificate) certs.get(i)).ToX509Certificate());
		}
		try {
			if (s.verify() == false) {
				return 0;
			}
		}
		catch (Exception e) {
			return 0;
		}
		X509Certificate[] signcerts = s.getSignCertificates();

		try {
			signCert = new X509PubKeyCertificate(signcerts[0]);
		}
		catch (Exception e1) {
			return 0;
		}


		int ret = 0;
		try {
			String[] oids = signCert.getExtendedKeyUsage();
			if (oids == null) return 0;
			for (int i = 0; i < oids.length; i++) {
				// id-kp-timeStamping
				if (oids[i].equals("1.3.6.1.5.5.7.3.8")) ret = 1;
			}
		}
		catch (Exception e) {
			return 0;
		}

		Certificate[] othercerts = s.getCertificates();
		if (certs != null) {
			for (int i = 0; i < othercerts.length; i++) {
				try {
					X509PubKeyCertificate cert = new X509PubKeyCertificate((X509Certificate) othercerts[i]);
					if (!cert.equals(signCert)) certs.add(cert);
				}
				catch (Exception e) {
				}
			}
		}

		return ret;
	}

	/**
	 * return the version of this response.
	 * 
	 * @return the version of this response.
	 */
	public int getVersion() {
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			return -1;
		}
		else {
			return tstInfo.getVersion().getValue().intValue();
		}
	}

	/**
	 * return the policy of this response.
	 * 
	 * @return the policy of this response.
	 */
	public String getPolicy() {
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			return null;
		}
		else {
			return tstInfo.getTSAPolicyId().getId();
		}
	}

	/**
	 * return the hash algorithm of this response.
	 * 
	 * @return the hash algorithm of this response.
	 */
	public Algorithm getHashAlgo() {
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			return null;
		}
		else {
			return new Algorithm(tstInfo
					.getMessageImprint().getAlgorithmId().getObjectId().getId());
		}
	}

	/**
	 * return the hash value of this response.
	 * 
	 * @return the hash value of this response.
	 */
	public byte[] getHashValue() {
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			return null;
		}
		else {
			return tstInfo.getMessageImprint().getDigest();
		}
	}

	/**
	 * return true if hashAlgo and hashValue is match hashAlgo and hashValue of this response
	 * 
	 * @param hashAlgo
	 * @param hashValue
	 */
	public boolean matchMessageImprint(Algorithm hashAlgo, byte[] hashValue) {
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			return false;
		}
		if (hashAlgo == null || hashValue == null) {
			return false;
		}
		if (tstInfo.getMessageImprint().getAlgorithmId().getObjectId().getId().equals(hashAlgo
				.getId()) == false) {
			return false;
		}
		return Arrays.equals(tstInfo.getMessageImprint().getDigest(), hashValue);
	}

	/**
	 * return true if req is match req of this response
	 * 
	 * @param req
	 * @return if req is match req of this response return true,else return false
	 */
	public boolean matchReq(TimeStampReqGenerator req) {
		if (req == null) {
			return false;
		}
		if (matchMessageImprint(req.getHashAlgorithm(), req.getHashValue()) == false) {
			return false;
		}
		if (req.getTSAPolicyId() != null
				&& req.getTSAPolicyId().equals(tstInfo.getTSAPolicyId().getId()) == false) {
			return false;
		}
		if (req.getNonce() == null) {
			if (tstInfo.getNonce() == null) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			if (tstInfo.getNonce() == null) {
				return false;
			}
			else {
				return req.getNonce().equals(tstInfo.getNonce().getValue());
			}
		}
	}


	/**
	 * return true if req is match req of this response ignore nonce
	 * 
	 * @param req
	 * @return if req is match req of this response return true,else return false
	 */
	public boolean matchReqIgnoreNonce(TimeStampReqGenerator req) {
		if (req == null) {
			return false;
		}
		if (matchMessageImprint(req.getHashAlgorithm(), req.getHashValue()) == false) {
			return false;
		}
		if (req.getTSAPolicyId() != null
				&& req.getTSAPolicyId().equals(tstInfo.getTSAPolicyId().getId()) == false) {
			return false;
		}
		return true;
	}


	/**
	 * return the serialNumber of this response.
	 * 
	 * @return the serialNumber of this response.
	 */
	public BigInteger getSerialNumber() {
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			return null;
		}
		else {
			return tstInfo.getSerialNumber().getValue();
		}
	}

	/**
	 * return the timeStamp of this response.
	 * 
	 * @return the timeStamp of this response.
	 */
	public Date getTimeStamp() {
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			return null;
		}
		else {
			return tstInfo.getGenTime().getDate();
		}
	}

	/**
	 * return the Accuracy of this response as microSecond.
	 * 
	 * @return the Accuracy of this response.
	 */
	public long getAccuracy() {
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			return -1L;
		}
		if (tstInfo.getAccuracy() == null) {
			return 0L;
		}
		long micros = 0;
		if (tstInfo.getAccuracy().getMicros() != null) {
			micros = tstInfo.getAccuracy().getMicros().getValue().intValue();
		}
		if (tstInfo.getAccuracy().getMillis() != null) {
			micros += tstInfo.getAccuracy().getMillis().getValue().intValue() * 1000L;
		}
		if (tstInfo.getAccuracy().getSeconds() != null) {
			micros += tstInfo.getAccuracy().getSeconds().getValue().intValue() * 1000000L;
		}
		return micros;
	}

	public boolean isOrdering() {
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			return false;
		}
		return tstInfo.isOrdering();
	}

	/**
	 * return Nonce of this response.
	 * 
	 * @return the Nonce of this response.
	 */
	public BigInteger getNonce() {
		if (status != GRANTED && status != GRANTEDWITHMODS) {
			return null;
		}
		else {
			return tstInfo.getNonce() == null ? null : tstInfo.getNonce().getValue();
		}
	}

	/**
	 * return the X509PubKeyCertificate of sign cert.
	 * 
	 * @return the X509PubKeyCertificate of sign cert.
	 */
	public X509PubKeyCertificate getSignCert() {
		return signCert;
	}

	/**
	 * return the X509PubKeyCertificate(s) included in this response(not include sign cert).
	 * 
	 * @return the X509PubKeyCertificate(s) included in this response(not include sign cert).
	 */
	public X509PubKeyCertificate[] getOtherCerts() {
		return (X509PubKeyCertificate[]) certs.toArray(new X509PubKeyCertificate[0]);
	}

	/**
	 * create a TimeStampResp from the timeStampToken.
	 * 
	 * @param token -
	 *            the DER encoded timeStampToken
	 * @param cert -
	 *            the tsa cert,may be null.
	 * @throws TSAException
	 */

	public TimeStampResp(byte[] token, X509PubKeyCertificate cert) throws TSAException {
		status = GRANTED;
		ASN1InputStream asn1In = new ASN1InputStream(new ByteArrayInputStream(token));
		try {
			DERObject obj = asn1In.readObject();
			if (obj instanceof ASN1Sequence == false) {
				throw new TSAException("bad encode");
			}
			ContentInfo ci = new ContentInfo((ASN1Sequence) obj);

			if (ci.getContentType().getId().equals("1.2.840.113549.1.7.2") == false) {
				throw new TSAException("bad encode");
			}
			DEREncodable content = ci.getContent();
			if (content instanceof ASN1Sequence == false
					&& content instanceof net.belrerix.asn1.cms.SignedData == false) {
				throw new TSAException("bad encode");
			}
			else {
				if (content instanceof ASN1Sequence) {
					signedData = new net.belrerix.asn1.cms.SignedData((ASN1Sequence) content);
				}
				else {
					signedData = (net.belrerix.asn1.cms.SignedData) content;
				}
				if (signedData.getContentInfo().getContentType().getId()
						.equals("1.2.840.113549.1.9.16.1.4") == false) {
					throw new TSAException("bad encode");
				}
				else {
					content = signedData.getContentInfo().getContent();
					if (content instanceof ASN1OctetString == false) {
						throw new TSAException("bad encode");
					}
					else {
						tstInfo = new TSTInfo((ASN1Sequence) ((ASN1OctetString) content)
								.getInnerObject());

						if (signedData.getSignerInfos().size() != 1) {
							throw new TSAException("bad encode");
						}
						else {
							timeStampToken = DEROutputStream.DEREncode(ci);
							SimplePKCS7SignedData s = new SimplePKCS7SignedData(signedData);
							if (cert != null) {
								s.addCertficate(cert.ToX509Certificate());
							}
							if (s.verify() == false) {
								throw new TSAException("verify fail");
							}
							else {
								X509Certificate[] signcerts = s.getSignCertificates();
								signCert = new X509PubKeyCertificate(signcerts[0]);
								if (cert != null && signCert.equals(cert) == false) {
									throw new TSAException("bad tsa cert");
								}
							}

						}
					}
				}
			}

		}
		catch (Exception e) {
			if (e instanceof TSAException) {
				throw (TSAException) e;
			}
			else {
				throw new TSAException("bad encode");
			}
		}

	}
}
