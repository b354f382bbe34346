/*
 * Checked exception for a failed counter-signature verification, with or without a message.
 */
package net.belrerix.jce;

public class CounterSignatureVerifyFailException extends Exception {

	private static final long serialVersionUID = 6945985052681147994L;

	public CounterSignatureVerifyFailException(String message)
	{
		super(message);
	}
	
	public CounterSignatureVerifyFailException()
	{
		super();
	}
}
