package net.belrerix.asn1.x509;

import net.belrerix.asn1.DERObjectIdentifier;

/**
 * One purpose of an extended key usage: an object identifier.
 * <pre>
 * KeyPurposeId ::= OBJECT IDENTIFIER
 * </pre>
 */
public class KeyPurposeId extends DERObjectIdentifier {

    public KeyPurposeId(DERObjectIdentifier id) {
        super(id.getId());
    }
}
