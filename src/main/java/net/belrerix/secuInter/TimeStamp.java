package net.belrerix.secuInter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

// 时间戳认证。包括客户端请求和接收响应数据。

public class TimeStamp {

	/**
	 * 给定url和Req,得到时间戳响应包。
	 * @param httpurl 时间戳服务器的地址 http:// or https://
	 * @param req 时间戳请求包对象
	 * @return 时间戳响应对象
	 * @throws BadURLException http地址不对。
	 */
	public static TimeStampResp getTimeStampResp(String httpurl, TimeStampReqGenerator req) throws BadURLException {
		// 获得二进制流
		byte[] reqocts = req.encode();

//	 url 地址判断。
		if (httpurl.length() <= 7) {
			throw new BadURLException("url too short");
		}
		String head = httpurl.substring(0, 7);
		if (!head.equalsIgnoreCase("http://")) {
			head = httpurl.substring(0, 8);
			if (!head.equalsIgnoreCase("https://")) {
				throw new BadURLException("url not support");
			}
		}

		URL url;
		try {
			url = new URL(httpurl);
		} catch (Exception ex) {
			throw new BadURLException("bad url");
		}
		try {
			java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/timestamp-query");
			conn.setDoOutput(true);
			conn.connect();
			java.io.OutputStream out = conn.getOutputStream(); //获得服务器输出流以填入请求
			BufferedOutputStream bouts = new BufferedOutputStream(out);
			bouts.write(reqocts);
			bouts.flush();
			out.close();
			// 判断成功码
			if (conn.getResponseCode() != java.net.HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return new TimeStampResp(new ByteArrayInputStream(new byte[0]));
			}
			// 判断内容
			String contentType = conn.getHeaderField("Content-Type");
			if ((contentType == null) || contentType.trim().toLowerCase().equals("text/html")) {
				conn.disconnect();
				return new TimeStampResp(new ByteArrayInputStream(new byte[0]));
			}

			// 获取数据长度
			String nLenStr = conn.getHeaderField("Content-Length");
			if (nLenStr == null) {
				conn.disconnect();
				return new TimeStampResp(new ByteArrayInputStream(new byte[0]));
			}

			int nLen = Integer.parseInt(nLenStr);
			if (nLen == 0) {
				conn.disconnect();
				return new TimeStampResp(new ByteArrayInputStream(new byte[0]));
			}

			byte[] respOcts = new byte[nLen];
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());

			int ic;
			int i = 0;
			while ((i < nLen) && (-1 != (ic = bis.read()))) {
				respOcts[i] = (byte) ic;
				++i;
			}
			bis.close();
			conn.disconnect();

			ByteArrayInputStream bais = new ByteArrayInputStream(respOcts);
			net.belrerix.asn1.ASN1InputStream asni = new net.belrerix.asn1.ASN1InputStream(bais);
			TimeStampResp ret = new TimeStampResp(asni);
			asni.close();
			return ret;
		} catch (Exception ex) {
			return new TimeStampResp(new ByteArrayInputStream(new byte[0]));
		}
	}

	private TimeStampReqGenerator req = new TimeStampReqGenerator();
	private TimeStampResp resp;
	private ArrayList certs = new ArrayList();

	/**
	 * 设置原始信息摘要数据和摘要算法。设置失败的原因可能时信息摘要长度不完整，也可能是不支持的摘要算法。
	 * 支持的算法：【供测试】
	 * MD2 1.2.840.113549.2.2 <BR>
	 * MD5 1.2.840.113549.2.5 <BR>
	 * SHA-1 1.3.14.3.2.26 <BR>
	 * SHA256 2.16.840.1.101.3.4.2.1 <BR>
	 * SHA384 2.16.840.1.101.3.4.2.2 <BR>
	 * SHA512 2.16.840.1.101.3.4.2.3 <BR>
	 * SHA224 2.16.840.1.101.3.4.2.4 <BR>
	 * 
	 * @param HashAlgo
	 *            信息摘要算法
	 * @param HashValue
	 *            信息摘要数据
	 * @return 设置成功、失败
	 */
	public boolean setMessageImprint(Algorithm HashAlgo, byte[] HashValue) {
		return req.setMessageImprint(HashAlgo, HashValue);
	}

	/**
	 * 设置请求的策略
	 * 
	 * @param oid
	 *            策略的oid
	 * @return 设置成功、失败
	 */
	public boolean setTSAPolicyId(String oid) {
		return req.setTSAPolicyId(oid);
	}

	/**
	 * 设置时间戳请求包的随机数Nonce
	 * 
	 * @param rdm
	 *            随机数发生器或null
	 */
	public void SetNonce(java.security.SecureRandom rdm) {
		req.SetNonce(rdm);
	}

	/**
	 * 设置时间戳请求包是否要求服务器端发送数字证书给客户端
	 * 
	 * @param CertReq
	 *            是/否
	 */
	public void setCertReq(boolean CertReq) {
		req.setCertReq(CertReq);
	}

	/**
	 * 添加一个扩展
	 * 
	 * @param ext
	 *            扩展的值
	 */
	public void AddExtension(FullExtensionObject ext) {
		req.AddExtension(ext);
	}

	/**
	 * 添加用于验证服务器回应数据的数字证书
	 * 
	 * @param cert
	 *            数字证书
	 */
	public void addCert(X509PubKeyCertificate cert) {
		certs.add(cert);
	}

	/**
	 * 发送请求并获取服务器时间戳响应包。
	 * 使用时请注意，该接口调用返回只代表发送与接收成功，至于服务器拒绝（比如错误的摘要长度），还得进一步通过getStatus函数判断
	 * 
	 * @param tsaurl
	 *            时间戳服务器的地址或http://127.0.0.1:3000/xxx.aspx?id=xxxx &https://xxx.xx.xx
	 * @return 服务器是否接收本次请求。
	 * @throws BadURLException
	 *             服务器地址不对
	 */
	public TimeStampResp getTimeStampResp(String tsaurl) throws BadURLException {
		TimeStampResp ret = getTimeStampResp(tsaurl, req);
		if ((ret.getStatus() != TimeStampResp.GRANTED) && (ret.getStatus() != TimeStampResp.GRANTEDWITHMODS)) {// 服务器拒绝了,声称错误
			resp = ret;
			return ret;
		}
		if (!ret.matchReq(req)) { // 服务器回复信息与请求的不相匹配
			resp = new TimeStampResp(new ByteArrayInputStream(new byte[0]));
			return resp;
		}
		for (int i = 0; i < certs.size(); ++i) {
			ret.addCert((X509PubKeyCertificate) certs.get(i));
		}
		if (ret.verify() == 0) {
			resp = new TimeStampResp(new ByteArrayInputStream(new byte[0]));
			return resp;
		}

		resp = ret;

		return ret;
	}

	/**
	 * 获取时间戳响应包的版本号
	 * 
	 * @return 版本号
	 */
	public int getVersion() {
		return resp.getVersion();
	}

	/**
	 * 获取时间戳服务器的回应的状态值
	 * 
	 * @return 0、1接收， 2、3、4、5拒绝
	 */
	public int getStatus() {
		return resp.getStatus();
	}

	/**
	 * 获取时间戳服务器的回应失败信息<BR>
	 * <BR>
	 * 可能得值为：<BR>
	 * 0: badAlg(不能识别或不支持的算法类型)<BR>
	 * 2: badRequest(客户端请求错误)<BR>
	 * 5: badDataFormat(提供的数据不合法)<BR>
	 * 14: timeNotAvailable(时间源不可用)<BR>
	 * 15: unacceptedPolicy(不能识别或不支持的政策类型)<BR>
	 * 16: unacceptedExtension(不能识别或不支持的扩展)<BR>
	 * 17: addInfoNotAvailable（可选的扩展功能不可用）<BR>
	 * 25: systemFailure（系统失败）<BR>
	 * 
	 * @return 在getStatus返回结果为2,3或4时的具体出错原因
	 */
	public int getFailInfo() {
		return resp.getFailInfo();
	}

	/**
	 * 获取时间戳服务器的回应附加状态信息
	 * 
	 * @return 服务商回复的操作状态信息
	 */
	public String getStatusString() {
		return resp.getStatusString();
	}

	/**
	 * 将TimeStampToken以DER(Distinguish Encode Rule)编码保存
	 * 
	 * @return TimeStampToken的DER编码
	 */
	public byte[] getTimeStampToken() {
		return resp.getTimeStampToken();
	}

	/**
	 * 获取时间戳服务器的政策
	 * 
	 * @return 政策的oid
	 */
	public String getPolicy() {
		return resp.getPolicy();
	}

	/**
	 * 获取时间戳TimeStampToken的唯一编号
	 * 
	 * @return 唯一编号
	 */
	public BigInteger getSerialNumber() {
		return resp.getSerialNumber();
	}

	/**
	 * 获取时间戳的时间
	 * 
	 * @return 时间戳上的时间值
	 */
	public Date getTimeStamp() {
		return resp.getTimeStamp();
	}

	/**
	 * 获取系统时间戳和时间戳服务器时间戳的精确度
	 * 
	 * @return 系统和时间戳服务器的精确度
	 */
	public long getAccuracy() {
		return resp.getAccuracy();
	}

	/**
	 * 签名算法是否有序
	 * 
	 * @return true：签名有序<BR>
	 *         false：签名无序
	 */
	public boolean isOrdering() {
		return resp.isOrdering();
	}

	/**
	 * 得到请求的nonce的值
	 * 
	 * @return nonce的值
	 */
	public BigInteger getNonce() {
		return req.getNonce();
	}

	/**
	 * 得到签名的证书
	 * 
	 * @return 签名的证书
	 */
	public X509PubKeyCertificate getSignCert() {
		return resp.getSignCert();
	}

	/**
	 * 服务器返回的额外证书
	 * 
	 * @return 返回的额外证书
	 */
	public X509PubKeyCertificate[] getOtherCerts() {
		return resp.getOtherCerts();
	}

}
