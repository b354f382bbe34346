package net.belrerix.secuInter;

public class UndeterminedInfo
{
	/**
	 * @Fields UNSUPPORTEDREASON : 证书类型不能识别
	 */
	public static final long UNSUPPORTEDREASON = 1L;
	/**
	 * @Fields NOENOUGHTREASON : 缺少足够的信任数据,需先进行网络连接
	 */
	public static final long NOENOUGHTREASON = 2L;
	/**
	 * @Fields UNDETERMINEDCERTTYPE : 未知证书类型 
	 */
	public static final long UNDETERMINEDCERTTYPE = 4L;
	/**
	 * @Fields OTHERCERTUNDETERSTATUS : 完整未知证书链其它证书未知状态
	 */
	public static final long OTHERCERTUNDETERSTATUS = 8L;

	// 未能识别的原因
	long reason = NOENOUGHTREASON;
	long reasonmask = 0;
	long reasonCode;
	boolean ContainsCACerts;
	boolean ContainsUserCerts;

	/**
	 * @Title: getReason
	 * @Description:获取证书状态未确定的原因
	 * @return 证书状态未确定的原因
	 */
	public long getReason()
	{
		return (reason);
	}

	/**
	 * @Title: getReasonMask
	 * @Description: 获取证书状态未确定的原因对应的原因位掩码
	 */
	public long getReasonMask()
	{
		return (reasonmask);
	}

	/**
	 * @Title: getReasonCode
	 * @Description: 获取未知证书的原因的子错误码
	 * @return 子错误码
	 */
	public long getReasonCode()
	{
		return (reasonCode);
	}
	/**
	 * @Title: ContainsCACerts
	 * @Description:未知证书链中是否有CA证书
	 * @return true--有CA证书；false--无CA证书
	 */
	public boolean ContainsCACerts()
	{
		return (ContainsCACerts);
	}
	/**
	 * @Title: ContainsUserCerts
	 * @Description:未知证书链中是否有用户证书
	 * @return true--有用户证书；false--无用户证书
	 */
	public boolean ContainsUserCerts()
	{
		return (ContainsUserCerts);
	}

	public void Copy(UndeterminedInfo info)
	{
		reason = info.reason;
		reasonmask = info.reasonmask;
		reasonCode = info.reasonCode;
		ContainsCACerts = info.ContainsCACerts;
		ContainsUserCerts = info.ContainsUserCerts;
	}
}
