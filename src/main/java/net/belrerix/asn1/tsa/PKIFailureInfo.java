/*
 * Holds failure reasons as a bit string. Each constant is an int mask with one bit set; for
 * example, badAlg is 1 and badRequest is 4.
 */
package net.belrerix.asn1.tsa;

import net.belrerix.asn1.DERBitString;

public class PKIFailureInfo extends DERBitString {
	public static final int badAlg              = (1 << 0);
	public static final int badRequest          = (1 << 2);	
	public static final int badDataFormat       = (1 << 5);
	public static final int timeNotAvailable    = (1 << 14);
	public static final int unacceptedPolicy    = (1 << 15);
	public static final int unacceptedExtension = (1 << 16);
	public static final int addInfoNotAvailable = (1 << 17);
	public static final int systemFailure       = (1 << 25);
	public PKIFailureInfo(DERBitString failInfo){
		// Takes the bytes and pad-bit count from an existing bit string.
		super(failInfo.getBytes(), failInfo.getPadBits());
	}

	/**
	 * Masks are combined with OR; for example, badAlg | badDataFormat gives 33.
	 */
	public PKIFailureInfo(int failInfo) {
		super(failInfo);
	}
}
