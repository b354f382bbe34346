package net.belrerix.asn1.x509;

import net.belrerix.asn1.DEREnumerated;

/**
 * The CRLReason enumeration (reasonCode entry extension, OCSP revocationReason).
 * <pre>
 * CRLReason ::= ENUMERATED {
 *      unspecified (0), keyCompromise (1), cACompromise (2), affiliationChanged (3),
 *      superseded (4), cessationOfOperation (5), certificateHold (6),
 *      removeFromCRL (8), privilegeWithdrawn (9), aACompromise (10) }
 * </pre>
 */
public class CRLReason extends DEREnumerated {

    public CRLReason(int reason) {
        super(reason);
    }
}
