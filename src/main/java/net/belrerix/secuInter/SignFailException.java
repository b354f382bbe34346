/*
 * Checked exception for signing failures that carries an integer reason code, one of the constants
 * below.
 */
package net.belrerix.secuInter;

public class SignFailException extends Exception {
	private static final long serialVersionUID = 7312693900821980493L;
	private int reason;
	public static final int UNKNOWN = 1;
	public static final int PRIVKEYNOTFOUND = 2;
	public static final int BADALGORITHM = 3;
	public static final int BADCERT = 4;

	public SignFailException(int reason, String message) {
		super(message);
		this.reason = reason;
	}

	/**
	 * With no arguments, the reason defaults to UNKNOWN.
	 */
	public SignFailException() {
		super();
		reason = UNKNOWN;
	}

	public int getReason() {
		return reason;
	}
}
