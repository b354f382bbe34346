/*
 * Matches every name of one GeneralName type, or of any type when the type is -1, returning 1 for
 * a name in scope and -1 otherwise. A distinguished name is in scope for type 4, and for type 1
 * only when one of its attributes has the emailAddress OID. hasEmail does that scan over every RDN
 * and attribute, and EmptyConstraint reuses it.
 */
package net.belrerix.secuInter.nameConstraint;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.x509.AttributeTypeAndValue;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.RelativeDistinguishedName;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.OID;
import net.belrerix.secuInter.PKIXNameConstraint;

public class AllConstraint extends PKIXNameConstraint {
	private int type;

	public AllConstraint(int type) {
		super();
		this.type = type;
	}
	public int getType() {
		return type;
	}
	static boolean hasEmail(X509Name name) {
		ASN1EncodableVector rdns = name.getRDNs();
		for (int i = 0; i < rdns.size(); i++) {
			RelativeDistinguishedName rdn = (RelativeDistinguishedName) rdns.get(i);
			ASN1EncodableVector attrs = rdn.getItems();
			for (int j = 0; j < attrs.size(); j++) {
				AttributeTypeAndValue attr = (AttributeTypeAndValue) attrs.get(j);
				if (attr.getType().getId().equals(OID.emailAddress)) {
					return true;
				}
			}
		}
		return false;
	}
	public int match(GeneralName name) {
		if (type == -1 || type == name.getType()) {
			return 1;
		}
		return -1;
	}

	public int match(X509Name name) {
		// 4: directoryName, 1: rfc822Name
		if (type == -1 || type == 4) {
			return 1;
		} else if (type == 1 && hasEmail(name)) {
			return 1;
		}
		return -1;
	}
}
