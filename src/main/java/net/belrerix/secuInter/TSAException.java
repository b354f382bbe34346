/*
 * Checked exception for timestamp gateway errors, constructible only within this package or
 * subclasses.
 */
package net.belrerix.secuInter;

//  网关时间戳异常类。 
 public class TSAException extends Exception{

	private static final long serialVersionUID = -5875189361065911006L;

	protected TSAException(String errstr) {
		super(errstr);
	}
	
	protected TSAException(){
		super();
	}
	
	
}
