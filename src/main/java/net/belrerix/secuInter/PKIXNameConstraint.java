package net.belrerix.secuInter;

import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralNames;
import net.belrerix.asn1.x509.GeneralSubtree;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.nameConstraint.DNSNameConstraint;
import net.belrerix.secuInter.nameConstraint.DirctoryNameConstraint;
import net.belrerix.secuInter.nameConstraint.IPAddressConstraint;
import net.belrerix.secuInter.nameConstraint.RFC822NameConstraint;
import net.belrerix.secuInter.nameConstraint.URIConstraint;
import net.belrerix.secuInter.nameConstraint.UnknownConstraint;

/**
 * A PKIXNameConstraint represents a name constraint
 * This class represents the interface to the caller
 * that hides internal structure
 */
public abstract class PKIXNameConstraint {
	//type
	/**
	 * any type
	 */
	public static final int ALLTYPE = -1;
	/**
	 * OTHERNAME = 0;
	 */
	public static final int OTHERNAME = 0;
	/**
	 * RFC822NAME = 1;
	 */
	public static final int RFC822NAME = 1;
	/**
	 * DNSNAME = 2;
	 */
	public static final int DNSNAME = 2;
	/**
	 * X400ADDRESS = 3;
	 */
	public static final int X400ADDRESS = 3;
	/**
	 * DIRECTORYNAME = 4;
	 */
	public static final int DIRECTORYNAME = 4;
	/**
	 * EDIPARTYNAME = 5;
	 */
	public static final int EDIPARTYNAME = 5;
	/**
	 * URI = 6;
	 */
	public static final int URI = 6;
	/**
	 * IPADDRESS = 7;
	 */
	public static final int IPADDRESS = 7;
	/**
	 * REGISTEREDID = 8;
	 */
	public static final int REGISTEREDID = 8;
	//match result
	/**
	 * FULLMATCH = 1;
	 */
	public static final int FULLMATCH = 1;
	/**
	 * NOTMATCH = 0;
	 */
	public static final int NOTMATCH = 0;
	/**
	 * TYPENOTMATCH = -1;
	 */
	public static final int TYPENOTMATCH = -1;
	/**
	 * UNPROCESSABLE = -2;
	 */
	public static final int UNPROCESSABLE = -2;
	/**
	 * match DN with excluded
	 * @param name (DN)
	 * @return the match result -1 = TYPENOTMATCH 1 = FULLMATCH 0 = NOTMATCH
	 */
	public abstract int match(X509Name name);
	/**
	 * match subjectAltName with excluded
	 * @param name (subjectAltName)
	 * @return the match result -2 = UNPROCESSABLE -1 = TYPENOTMATCH 1 = FULLMATCH 0 = NOTMATCH
	 */
	public abstract int match(GeneralName name);

	//match
	/**
	 * match policy with excluded 
	 * @param name (DN)
	 * @param othername (subjectAltName)
	 * @return the match result 1 = FULLMATCH 0 = NOTMATCH -1:(NOMORE)TYPENOTMATCH -2:UNPROCESSABLE
	 */
	public int match(X509Name name, GeneralNames othername) {
		// Without alternative names the DN result is returned unchanged, so this path passes on
		// whatever match(X509Name) gives.
		if (othername == null) {
			return this.match(name);
		} else {
			GeneralName[] altname = othername.getNames();
			// Slot 0 holds the DN result and slots 1..n hold the alternative names, so an empty
			// GeneralNames gives a one-slot array. The size calls getNames() a second time and
			// relies on it having the same length as altname.
			int[] ret = new int[othername.getNames().length + 1];
			ret[0] = this.match(name);
			for (int k = 0; k < altname.length; k++) {
				ret[k + 1] = this.match(altname[k]);
			}
			int i;
			// The three passes set the precedence NOTMATCH, then UNPROCESSABLE, then FULLMATCH.
			// For example, a DN FULLMATCH with one alternative name NOTMATCH gives NOTMATCH.
			// Reordering the passes changes the combined result.
			for (i = 0; i < ret.length; i++) {
				if (ret[i] == PKIXNameConstraint.NOTMATCH) {
					return PKIXNameConstraint.NOTMATCH;
				}
			}
			for (i = 0; i < ret.length; i++) {
				if (ret[i] == PKIXNameConstraint.UNPROCESSABLE) {
					return PKIXNameConstraint.UNPROCESSABLE;
				}
			}
			for (i = 0; i < ret.length; i++) {
				if (ret[i] == PKIXNameConstraint.FULLMATCH) {
					return PKIXNameConstraint.FULLMATCH;
				}
			}
			// Reached only when every entry is TYPENOTMATCH or a value outside the four result
			// constants.
			return PKIXNameConstraint.TYPENOTMATCH;
		}
	}

	/**
	 * Picks the subclass from the GeneralName type of the subtree base. The case labels are this
	 * class's type constants, so they must keep the numbers that getType returns. OTHERNAME,
	 * X400ADDRESS, EDIPARTYNAME, REGISTEREDID and any other code fall to UnknownConstraint instead
	 * of failing.
	 */
	static PKIXNameConstraint getInstance(GeneralSubtree gs) 
		throws DecodeException{
		switch (gs.getBase().getType()) {
			case RFC822NAME :
				return new RFC822NameConstraint(gs);
			case DNSNAME :
				return new DNSNameConstraint(gs);
			case DIRECTORYNAME :
				return new DirctoryNameConstraint(gs);
			case URI :
				return new URIConstraint(gs);
			case IPADDRESS :
				return new IPAddressConstraint(gs);
			default :
				return new UnknownConstraint(gs);
		}
	}

}
