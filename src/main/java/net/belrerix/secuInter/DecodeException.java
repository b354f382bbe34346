/*
 * Checked exception with message and no-argument constructors, adding nothing beyond Exception.
 */
package net.belrerix.secuInter;

/**
 * 解码异常。<br>
 * 该异常用于描述在从字节流或文件名解码为相应对象时发生的错误。
 */

public class DecodeException extends Exception {

	private static final long serialVersionUID = 5434642322222265793L;

	public DecodeException(String msg){
		super(msg);
	}
	
	public DecodeException(){
		super();
	}
}
