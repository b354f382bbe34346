/*
 * Holds an rfc822Name subtree and tests email addresses against it; the constraint is a full
 * mailbox, a single host, or, when it starts with '.', a domain. A general name of type 1 gives 1
 * or 0, and other types give -1. A distinguished name gives 1 when it has emailAddress attributes
 * and all match, 0 when any fails or is not an IA5 string, and -1 when it has none.
 */
package net.belrerix.secuInter.nameConstraint;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.DERIA5String;
import net.belrerix.asn1.x509.AttributeTypeAndValue;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralSubtree;
import net.belrerix.asn1.x509.RelativeDistinguishedName;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.DecodeException;
import net.belrerix.secuInter.OID;
import net.belrerix.secuInter.PKIXNameConstraint;

public class RFC822NameConstraint extends PKIXNameConstraint {

	/**
	 * data
	 */
	private String value;

	public RFC822NameConstraint(GeneralSubtree subtree) throws DecodeException {
		super();
		// 检验类型
		if (subtree == null) {
			throw new DecodeException("null object");
		}
		// 1: rfc822Name
		if (subtree.getBase().getType() != 1) {
			throw new DecodeException("not RFC822Name Constraint");
		}
		value = subtree.getBase().getRfc822Name().getString();
	}

	public String getValue() {
		return value;
	}

	private boolean match(String email) {
		int idx = email.indexOf('@');
		if (idx == -1) {
			return false;
		}
		String host = email.substring(idx + 1).toLowerCase();
		int idx2 = value.indexOf('@');
		// For a mailbox constraint the local part is compared exactly and case-sensitively; only
		// the host ignores case.
		if (idx2 != -1) {
			String local = email.substring(0, idx);
			String local2 = value.substring(0, idx2);
			if (!local.equals(local2)) {
				return false;
			}
			String host2 = value.substring(idx2 + 1).toLowerCase();
			return host.equals(host2);
		}
		if (value.charAt(0) == '.') {
			// 是一个域名,首先要求邮件的host不能start with '.',其次是要求包括在host中,并且host中这部分是以末尾结束
			if (host.charAt(0) == '.') {
				return false;
			}
			// The domain must end the host. With ".example.com", "mail.example.com" gives idx 4
			// and 4+12 equals 16, so it matches, while "example.com" lacks the leading dot and
			// fails.
			idx = host.lastIndexOf(value.toLowerCase());
			if (idx == -1) {
				return false;
			}
			// www.verisign.com, com不是仅仅是host名字结尾几个字符,而且是一个子域匹配
			if (idx + value.length() != host.length()) {
				return false;
			}
		} else if (!host.equals(value.toLowerCase())) {
			return false;
		}
		return true;
	}

	public int match(GeneralName name) {
		if (name.getType() != 1) {
			return -1;
		}
		if (match(name.getRfc822Name().getString())) {
			return 1;
		}
		return 0;
	}

	public int match(X509Name name) {
		ASN1EncodableVector rdns = name.getRDNs();
		boolean found = false;
		for (int i = 0; i < rdns.size(); i++) {
			RelativeDistinguishedName rdn = (RelativeDistinguishedName) rdns
					.get(i);
			ASN1EncodableVector attrs = rdn.getItems();
			for (int j = 0; j < attrs.size(); j++) {
				AttributeTypeAndValue attr = (AttributeTypeAndValue) attrs
						.get(j);
				if (attr.getType().getId()
						.equals(OID.emailAddress)) {
					found = true;
					try {
						if (!match(((DERIA5String) attr.getValue()).getString())) {
							return 0;
						}
					} catch (Exception e) {
						return 0;
					}
				}
			}
		}
		if (found) {
			return 1;
		}
		return -1;
	}

}
