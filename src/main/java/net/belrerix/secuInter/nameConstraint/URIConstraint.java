/*
 * Holds a uniformResourceIdentifier subtree and tests URIs by the host that java.net.URI parses
 * from them. A URI that fails to parse or has no host is outside (0). Other name types and all
 * distinguished names give -1.
 */
package net.belrerix.secuInter.nameConstraint;

import java.net.URI;

import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralSubtree;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.DecodeException;
import net.belrerix.secuInter.PKIXNameConstraint;

public class URIConstraint extends PKIXNameConstraint {

	/**
	 * data
	 */
	private String value;

	public URIConstraint(GeneralSubtree subtree) throws DecodeException {
		super();
		// 检验类型
		if (subtree == null) {
			throw new DecodeException("null object");
		}
		// 6: uniformResourceIdentifier
		if (subtree.getBase().getType() != 6) {
			throw new DecodeException("not URI Constraint");
		}
		value = subtree.getBase().getURI().getString();
	}

	public String getValue() {
		return value;
	}

	private boolean match(String uri) {
		URI u = null;
		try {
			u = new URI(uri);
		} catch (Exception e) {
			return false;
		}
		String host = u.getHost();
		if (host == null) {
			return false;
		}
		// A leading '.' makes the constraint a domain that the host must end with; otherwise the
		// host must equal it. Unlike the DNS and email constraints, both comparisons here are
		// case-sensitive.
		if (value.charAt(0) == '.') {
			// 是一个域名,首先要求host不能start with '.',其次是要求包括在host中,并且host中这部分是以末尾结束
			if (host.charAt(0) == '.') {
				return false;
			}
			// With ".example.org", "host.example.org" gives idx 4 and 4+12 equals 16, so it
			// matches.
			int idx = host.indexOf(value);
			if (idx == -1) {
				return false;
			}
			// www.verisign.com, com不是仅仅是host名字结尾几个字符,而且是一个子域匹配
			if (idx + value.length() != host.length()) {
				return false;
			}
		} else if (!host.equals(value)) {
			return false;
		}
		return true;
	}

	public int match(GeneralName name) {
		if (name.getType() != 6) {
			return -1;
		}
		if (match(name.getURI().getString())) {
			return 1;
		}
		return 0;
	}

	public int match(X509Name name) {
		return -1;
	}

}
