/*
 * Stands for a subtree whose name type has no dedicated handler, keeping only the type number. For
 * a general name of that same type it returns -2, marking a name it cannot evaluate; names of
 * other types give -1.
 */
package net.belrerix.secuInter.nameConstraint;

import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralSubtree;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.DecodeException;
import net.belrerix.secuInter.PKIXNameConstraint;

public class UnknownConstraint extends PKIXNameConstraint {
	private int type;

	public UnknownConstraint(GeneralSubtree subtree) throws DecodeException {
		super();
		if (subtree == null) {
			throw new DecodeException("null object");
		}
		type = subtree.getBase().getType();
	}

	public int getType() {
		return type;
	}

	public int match(GeneralName name) {
		if (type != name.getType()) {
			return -1;
		}
		return -2;
	}

	/**
	 * A DN is never of an unknown type, so it is out of scope (-1).
	 */
	public int match(X509Name name) {
		return -1;
	}

}
