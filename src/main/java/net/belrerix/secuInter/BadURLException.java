/*
 * Checked exception with message and no-argument constructors, nothing more.
 */
package net.belrerix.secuInter;

/**
 * URL错误异常
 *
 */
public class BadURLException extends Exception {

	private static final long serialVersionUID = -3318739934944166343L;

	public BadURLException(String msg){
		super(msg);
	}
	
	public BadURLException(){
		super();
	}
}
