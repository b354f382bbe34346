/*
 * Checked exception thrown by SCEPPKCS10 when a request or one of its fields cannot be decoded.
 */
package net.belrerix.secuInter.server;

/**
 * 解码异常
 */
public class SCEPDecodeException extends Exception 
{
	private static final long serialVersionUID = 1997710769682295650L;

	/**
	 * 构造函数
	 *
	 */
	public SCEPDecodeException()
	{

	}
	

	/**
	 * 构造函数
	 * @param msg 错误信息
	 */
	public SCEPDecodeException(String msg)
	{
		super(msg);
	}
}
