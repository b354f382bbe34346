/*
 * Holds the details of one certificate revocation: the revocation date, an optional reason code, a
 * hold instruction and an optional invalidity date. Flags record whether the reason and the
 * invalidity date were given. getInvalidityDate checks its flag rather than the stored date.
 * Instances come from the constructors or are filled from another instance with Copy.
 */
package net.belrerix.secuInter;

import java.util.Date;

/**
 * 证书作废通知
 */
public class RevocationInfo {
	Date date; // 必
	long reason; // 可选
	String holdInstruction; // 可选
	Date invalidityDate; // 可选
	/**
	 * hasInvalidityDate decides what getInvalidityDate returns, while hasReason only reports
	 * whether a reason was given.
	 */
	boolean hasInvalidityDate;
	boolean hasReason;

	public RevocationInfo() {
		hasInvalidityDate = false;
		hasReason = false;
		date = null;
		reason = 0;
		holdInstruction = "";
		invalidityDate = null;
	}

	/**
	 * Marks the reason as given, while the invalidity date stays null by field default.
	 */
	RevocationInfo(Date date, long reason, String holdInstruction) {
		hasInvalidityDate = false;
		hasReason = true;
		this.date = date;
		this.reason = reason;
		this.holdInstruction = holdInstruction;
	}

	/**
	 * Sets only the date, so reason stays 0 by default and the hold instruction is empty.
	 */
	RevocationInfo(Date date) {
		hasInvalidityDate = false;
		hasReason = false;
		this.date = date;
		holdInstruction = "";
	}

	/**
	 * When hasReason is false the given reason is replaced by 1, and when hasInvalidityDate is
	 * false the date is dropped; (d, false, 5, "", false, x) stores reason 1 and no invalidity
	 * date.
	 */
	RevocationInfo(Date date, boolean hasReason, long reason,
			String holdInstruction, boolean hasInvalidityDate,
			Date invalidityDate) {

		this.hasReason = hasReason;
		this.date = date;
		this.reason = reason;
		this.holdInstruction = holdInstruction;

		this.hasInvalidityDate = hasInvalidityDate;
		this.invalidityDate = invalidityDate;
		if (!this.hasInvalidityDate)
			this.invalidityDate = null;

		if (!this.hasReason) {
			this.reason = 1;
		}
	}

	public Date getRevocationDate() {
		return date;
	}

	public long getReasonCode() {
		return reason;
	}

	public String getHoldInstruction() {
		return holdInstruction;
	}

	public Date getInvalidityDate() {
		if (!hasInvalidityDate)
			return null;
		return this.invalidityDate;
	}

	public boolean hasInvalidityDate() {
		return hasInvalidityDate;
	}

	public boolean hasReasonCode() {
		return hasReason;
	}

	/**
	 * Copies field by field, sharing the Date objects rather than cloning them.
	 */
	public void Copy(RevocationInfo info) {
		this.date = info.date;
		this.reason = info.reason;
		this.holdInstruction = info.holdInstruction;
		this.invalidityDate = info.invalidityDate;
		this.hasInvalidityDate = info.hasInvalidityDate;
		this.hasReason = info.hasReason;
	}
}
