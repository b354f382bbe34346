/*
 * Wraps a capability vector as the value set of an S/MIME capabilities attribute; the vector's
 * elements become the set's members.
 */
package net.belrerix.asn1.smime;

import net.belrerix.asn1.DERSet;
import net.belrerix.asn1.cms.Attribute;

public class SMIMECapabilitiesAttribute extends Attribute {
	public SMIMECapabilitiesAttribute(SMIMECapabilityVector capabilities) {
		super(SMIMEAttributes.smimeCapabilities, new DERSet(capabilities.toASN1EncodableVector()));
	}
}
