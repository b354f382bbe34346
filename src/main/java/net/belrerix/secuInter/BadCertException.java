/*
 * Checked exception with message and no-argument constructors, nothing more.
 */
package net.belrerix.secuInter;

/**
 * 坏证书异常
 *
 */
public class BadCertException extends Exception {

	private static final long serialVersionUID = 4219530589867070065L;

	public BadCertException(String msg){
		super(msg);
	}
	
	public BadCertException(){
		super();
	}
}
