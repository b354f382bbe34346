package net.belrerix.asn1.x509;

import net.belrerix.asn1.DERBitString;

/**
 * The ReasonFlags bit string of a distribution point. getValue gives the flags as a long, bit n
 * being the reason with number n.
 * <pre>
 * ReasonFlags ::= BIT STRING {
 *      unused                  (0),
 *      keyCompromise           (1),
 *      cACompromise            (2),
 *      affiliationChanged      (3),
 *      superseded              (4),
 *      cessationOfOperation    (5),
 *      certificateHold         (6),
 *      privilegeWithdrawn      (7),
 *      aACompromise            (8) }
 * </pre>
 */
public class ReasonFlags extends DERBitString {

    public ReasonFlags(DERBitString reasons) {
        super(reasons.getBytes(), reasons.getPadBits());
    }
}
