/*
 * Plain checked exception for SCEP response errors, optionally carrying a message; it adds no
 * fields.
 */
package net.belrerix.secuInter.server;

/**
 * <b>SCEP协议响应异常</b>
 * <p>此类继承自Exception类。</p>
 */
public class SCEPRespondseException extends Exception {
	private static final long serialVersionUID = 4170444427097719537L;
	
	/**
	 * 无参数的异常构造函数
	 * 
	 */
	public SCEPRespondseException() {
	}

	public SCEPRespondseException(String message) {
		super(message);
	}
}
