/*
 * Copies the text of another IA5 string and prefixes it with a label in toString.
 */
package net.belrerix.asn1.misc;

import net.belrerix.asn1.DERIA5String;

public class VerisignCzagExtension extends DERIA5String {
    public VerisignCzagExtension(DERIA5String str) {
       super(str.getString());
    }

    public String toString() {
       return "VerisignCzagExtension: " + getString();
    }

}
