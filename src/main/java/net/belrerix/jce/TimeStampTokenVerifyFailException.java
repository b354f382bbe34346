/*
 * Checked exception with message and no-argument constructors. It carries no extra state beyond
 * Exception.
 */
package net.belrerix.jce;

/**
 该异常说明验证时间戳失败。
 */
public class TimeStampTokenVerifyFailException extends Exception{

	private static final long serialVersionUID = 4831653885383816265L;
	
	public TimeStampTokenVerifyFailException(String message){
		super(message);
	}
	
	public TimeStampTokenVerifyFailException(){
		super();
	}
	
}
