/*
 * Checked exception with message and no-argument constructors, adding nothing to Exception.
 */
package net.belrerix.secuInter;

/**
 * 坏算法异常
 *
 */
public class BadAlgorithmException extends Exception {

	private static final long serialVersionUID = 5861973740329248942L;
	
	public BadAlgorithmException(String msg){
		super(msg);
	}
	
	public BadAlgorithmException(){
		super();
	}
}
