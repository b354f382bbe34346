/*
 * Matches names of one type, or of all types for -1, as AllConstraint does, but reports them as 0,
 * outside, instead of 1. Distinguished names are in scope for type 4, and for type 1 when they
 * carry an emailAddress attribute; all other names get -1.
 */
package net.belrerix.secuInter.nameConstraint;

import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.PKIXNameConstraint;

public class EmptyConstraint extends PKIXNameConstraint {
    private int type;

    public EmptyConstraint(int type) {
        super();
        this.type=type;
    }

    public int getType() {
        return type;
    }

    public int match(GeneralName name) {
        if(type==-1||type==name.getType())
        return 0;
        return -1;
    }
    public int match(X509Name name) {
        // 4: directoryName, 1: rfc822Name
        if(type==-1||type==4)
            return 0;
        if(type==1){
            if(AllConstraint.hasEmail(name)){
                return 0;
            }
        }
            return -1;
    }

}
