package net.belrerix.asn1.smime;

import net.belrerix.asn1.ASN1EncodableVector;

/**
 * Collects SMIMECapability ::= SEQUENCE { capabilityID OBJECT IDENTIFIER, parameters ANY DEFINED
 * BY capabilityID OPTIONAL } entries.
 */
public class SMIMECapabilityVector {
	private ASN1EncodableVector capabilities = new ASN1EncodableVector();

	public ASN1EncodableVector toASN1EncodableVector() {
		return capabilities;
	}
}
