/*
 * Combines constraints that must all hold: each member's result is collected and one is chosen by
 * fixed precedence. For general names -2 wins over 0 and 0 over -1, and 1 is returned only when
 * every member gave 1. For distinguished names 0 is checked before -2. An empty set returns 1.
 */
package net.belrerix.secuInter.nameConstraint;

import java.util.ArrayList;

import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.PKIXNameConstraint;

public class InterSectionConstraint extends PKIXNameConstraint {
    private ArrayList constraintset;

    public InterSectionConstraint() {
        super();
        constraintset = new ArrayList();
    }

    /**
     * @return true if there is no constraint in this set
     */
    public boolean IsEmpty() {
        return constraintset.size() == 0;
    }

    /**
     * Members are appended in order, and duplicates are kept.
     */
    public void add(PKIXNameConstraint constraint) {
        constraintset.add(constraint);
    }

    public int match(GeneralName name) {
        // Every member is evaluated before a result is picked, so the precedence, not member
        // order, decides the outcome; for example, results {1, -1, 0} give 0.
        int[] rv = new int[constraintset.size()];
        int i;
        for (i = 0; i < constraintset.size(); ++i) {
            rv[i] = ((PKIXNameConstraint) constraintset.get(i)).match(name);
        }
        for (i = 0; i < rv.length; ++i) {
            if (rv[i] == -2) {
                return -2;
            }
        }
        for (i = 0; i < rv.length; ++i) {
            if (rv[i] == 0) {
                return 0;
            }
        }
        for (i = 0; i < rv.length; ++i) {
            if (rv[i] == -1) {
                return -1;
            }
        }
        return 1;
    }

    public int match(X509Name name) {
        int[] rv = new int[constraintset.size()];
        int i;
        for (i = 0; i < constraintset.size(); ++i) {
            rv[i] = ((PKIXNameConstraint) constraintset.get(i)).match(name);
        }
        for (i = 0; i < rv.length; ++i) {
            if (rv[i] == 0) {
                return 0;
            }
        }
        for (i = 0; i < rv.length; ++i) {
            if (rv[i] == -2) {
                return -2;
            }
        }
        for (i = 0; i < rv.length; ++i) {
            if (rv[i] == -1) {
                return -1;
            }
        }
        return 1;
    }

}
