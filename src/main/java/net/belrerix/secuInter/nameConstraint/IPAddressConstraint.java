/*
 * Holds an iPAddress subtree as network bytes and mask bytes, and tests iPAddress names by masking
 * the address and comparing the result with the network. It returns 1 when within, 0 when outside,
 * and -1 for other name types and every distinguished name.
 */
package net.belrerix.secuInter.nameConstraint;

import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralSubtree;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.DecodeException;
import net.belrerix.secuInter.PKIXNameConstraint;

public class IPAddressConstraint extends PKIXNameConstraint {

	/**
	 * 4个字节是IP地址,4个字节是子网掩码
	 */
	private byte ipnet[];
	private byte ipmask[];

	public IPAddressConstraint(GeneralSubtree subtree) throws DecodeException {
		super();
		// 检验类型
		if (subtree == null) {
			throw new DecodeException("null object");
		}
		// 7: iPAddress
		if (subtree.getBase().getType() != 7) {
			throw new DecodeException("not IP Address Constraint");
		}
		// An 8-byte value is an IPv4 network plus mask, and a 32-byte value an IPv6 pair. Any
		// other length leaves both arrays empty, so no address matches.
		byte ipcon[] = subtree.getBase().getIP();
		if (ipcon.length == 8) {
			ipnet = new byte[4];
			ipmask = new byte[4];
			for (int i = 0; i < 4; i++) {
				ipnet[i] = ipcon[i];
			}
			for (int i = 0; i < 4; i++) {
				ipmask[i] = ipcon[i + 4];
			}
		} else if (ipcon.length == 32) {
			ipnet = new byte[16];
			ipmask = new byte[16];
			for (int i = 0; i < 16; i++) {
				ipnet[i] = ipcon[i];
			}
			for (int i = 0; i < 16; i++) {
				ipmask[i] = ipcon[i + 16];
			}
		} else {
			ipnet = new byte[0];
			ipmask = new byte[0];
		}
	}

	public int match(GeneralName name) {
		if (name.getType() != 7) {
			return -1;
		}
		byte ip[] = name.getIP().clone();
		if (ip.length == 4) {
			if (ipnet.length != 4) {
				return 0;
			}
			for (int i = 0; i < 4; i++) {
				ip[i] = (byte) (ip[i] & ipmask[i]);
			}
			for (int i = 0; i < 4; i++) {
				if (ip[i] != ipnet[i]) {
					return 0;
				}
			}
			return 1;
		} else if (ip.length == 16) {
			if (ipnet.length != 16) {
				return 0;
			}
			for (int i = 0; i < 16; i++) {
				ip[i] = (byte) (ip[i] & ipmask[i]);
			}
			for (int i = 0; i < 16; i++) {
				if (ip[i] != ipnet[i]) {
					return 0;
				}
			}
			return 1;
		}
		return 0;
	}

	public int match(X509Name name) {
		return -1;
	}

}
