/*
 * Maps a decoded PolicyQualifierInfo to a PolicyQualifier subclass by its qualifier OID: qt_cps
 * gives CPS, qt_unotice gives UserNotice, and any other id gives UnknownPolicyQualifier.
 */
package net.belrerix.secuInter;

import net.belrerix.asn1.x509.PolicyQualifierInfo;
import net.belrerix.secuInter.qualifier.CPS;
import net.belrerix.secuInter.qualifier.UnknownPolicyQualifier;
import net.belrerix.secuInter.qualifier.UserNotice;

/**
 * PolicyQualifier
 */
public abstract class PolicyQualifier {
	/**
	 * get the oid of the policy qualifier
	 * @return qualifierId
	 */
	public abstract String getId();

	static PolicyQualifier getInstance(PolicyQualifierInfo ql) throws DecodeException{
		if(ql==null){
			// Null input fails as a DecodeException rather than a NullPointerException.
			throw new DecodeException("null object");
		}
		String oid = ql.getPolicyQualifierId().getId();
		if(oid.equals(OID.qt_cps)){
			return new CPS(ql);
		}
		if(oid.equals(OID.qt_unotice)){
			return new UserNotice(ql);
		}
		return new UnknownPolicyQualifier(ql);
	}
}
