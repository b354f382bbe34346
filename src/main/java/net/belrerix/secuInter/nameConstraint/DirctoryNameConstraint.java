/*
 * Tests distinguished names against a directoryName subtree. A name is within when its leading
 * RDNs equal the base's RDNs in order and its extra depth lies between min and max. It returns 1
 * when within, 0 when outside, and -1 for other name types.
 */
package net.belrerix.secuInter.nameConstraint;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.x509.AttributeTypeAndValue;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralSubtree;
import net.belrerix.asn1.x509.RelativeDistinguishedName;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.BasicX509PubKeyCertPathValidator;
import net.belrerix.secuInter.DecodeException;
import net.belrerix.secuInter.PKIXNameConstraint;

public class DirctoryNameConstraint extends PKIXNameConstraint {
	private X509Name base;
	private boolean hasmax;
	private int min;
	private int max;

	public DirctoryNameConstraint(GeneralSubtree subtree) throws DecodeException {
		super();
		// 检验类型
		if (subtree == null) {
			throw new DecodeException("null object");
		}
		// 4: directoryName
		if (subtree.getBase().getType() != 4) {
			throw new DecodeException("not IP Address Constraint");
		}
		base = subtree.getBase().getDirectoryName();
		// min and max come from the subtree and must be non-negative; max is optional, and hasmax
		// records whether it was present.
		min = subtree.getMin().getValue().intValue();
		if (min < 0) {
			throw new DecodeException("bad min");
		}
		if (subtree.getMax() == null) {
			hasmax = false;
		} else {
			hasmax = true;
			max = subtree.getMax().getValue().intValue();
			if (max < 0) {
				throw new DecodeException("bad max");
			}
		}
	}

	public int match(GeneralName name) {
		if (name.getType() != 4) {
			return -1;
		}
		X509Name dn = name.getDirectoryName();
		// An empty directoryName is reported here as 0, outside, while the X509Name overload
		// returns -1 for it.
		if (dn.getRDNs().size() == 0) {
			return 0;
		}
		return match(dn);
	}

	public int match(X509Name name) {
		// 空名字特殊处理
		if (name.getRDNs().size() == 0) {
			return -1;
		}
		if (hasmax == true && min > max) {
			return 0;
		}
		ASN1EncodableVector rdns1 = name.getRDNs();
		ASN1EncodableVector rdns2 = base.getRDNs();
		// len counts the RDNs beyond the base. A five-RDN name under a three-RDN base gives len 2,
		// which must lie within min and max. A name shorter than the base gets a negative len, so
		// with min 0 it returns here before the loop could index past its end.
		int len = rdns1.size() - rdns2.size();
		if (len < min) {
			return 0;
		}
		if (hasmax == true && len > max) {
			return 0;
		}
		for (int i = 0; i < rdns2.size(); i++) {
			RelativeDistinguishedName rdn1 = (RelativeDistinguishedName) rdns1.get(i);
			RelativeDistinguishedName rdn2 = (RelativeDistinguishedName) rdns2.get(i);
			if (rdn1.getItems().size() != rdn2.getItems().size()) {
				return 0;
			}
			// When whole RDNs differ, their attributes are compared pair by pair in position
			// order. Any unequal pair puts the name outside.
			if (rdn1.equals(rdn2)) {
				continue;
			} else {
				// 比较两个RDN包含的每个属性类型，是否有某个类型不相等的情况
				for (int j = 0; j < rdn1.getItems().size(); j++) {
					AttributeTypeAndValue a1 = (AttributeTypeAndValue) rdn1
							.getItems().get(j);
					AttributeTypeAndValue a2 = (AttributeTypeAndValue) rdn2
							.getItems().get(j);
					if (!BasicX509PubKeyCertPathValidator
							.AttributeTypeAndValueEqual(a1, a2)) {
						return 0;
					}
				}
			}
		}
		return 1;
	}

}
