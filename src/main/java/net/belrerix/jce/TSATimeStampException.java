/*
 * Checked exception with message and no-argument constructors that adds nothing beyond Exception.
 */
package net.belrerix.jce;

/**
 该异常说明在为消息摘要申请时间戳时发生错误。
 */
public class TSATimeStampException extends Exception{

	private static final long serialVersionUID = -1966937396815026525L;

	public TSATimeStampException(String message){
		super(message);
	}
	
	public TSATimeStampException(){
		super();
	}	
}
