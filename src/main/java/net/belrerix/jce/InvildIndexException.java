/*
 * Checked exception type for an invalid index, with an optional message.
 */
package net.belrerix.jce;

public class InvildIndexException extends Exception {

	private static final long serialVersionUID = -5597651508328171329L;

	public InvildIndexException()
	{
		super();
	}
	
	public InvildIndexException(String message)
	{
		super(message);
	}
}
