/*
 * Holds the dNSName of a name-constraint subtree and tests DNS names against it, ignoring case. It
 * returns 1 when a dNSName lies in the subtree, 0 when it falls outside, and -1 for other name
 * types and for every distinguished name.
 */
package net.belrerix.secuInter.nameConstraint;

import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralSubtree;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.DecodeException;
import net.belrerix.secuInter.PKIXNameConstraint;

public class DNSNameConstraint extends PKIXNameConstraint {

	/**
	 * data
	 */
	private String value;

	public DNSNameConstraint(GeneralSubtree subtree) throws DecodeException {
		super();
		// 检验类型
		if (subtree == null) {
			throw new DecodeException("null object");
		}
		// 2: dNSName
		if (subtree.getBase().getType() != 2) {
			throw new DecodeException("not DNS Constraint");
		}
		value = subtree.getBase().getDNSName().getString();
	}

	public String getValue() {
		return value;
	}

	private boolean match(String dns) {
		String lowdns = dns.toLowerCase();
		String lowvalue = value.toLowerCase();
		if (lowdns.equals(lowvalue)) {
			return true;
		}
		int idx = lowdns.lastIndexOf(lowvalue);
		if (idx == -1 || idx == 0) {
			return false;
		}
		// www.verisign.com, com不是仅仅是dns名字结尾几个字符,而且是一个子域匹配
		if (lowdns.charAt(idx - 1) != '.' ||
				idx + lowvalue.length() != lowdns.length()) {
			return false;
		}
		return true;
	}

	public int match(GeneralName name) {
		if (name.getType() != 2) {
			return -1;
		}
		if (match(name.getDNSName().getString())) {
			return 1;
		}
		return 0;
	}

	public int match(X509Name name) {
		return -1;
	}

}
