package net.belrerix.asn1.x509;

import java.util.Map;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;

/**
 * One component of a distinguished name: a set of AttributeTypeAndValue.
 * <pre>
 * RelativeDistinguishedName ::= SET SIZE (1..MAX) OF AttributeTypeAndValue
 * </pre>
 */
public class RelativeDistinguishedName implements DEREncodable {

    private ASN1Set set;

    /**
     * Holds AttributeTypeAndValue objects only, in the order of the set.
     */
    private ASN1EncodableVector items = new ASN1EncodableVector();

    /**
     * An empty set is rejected (SIZE 1..MAX). Elements must be AttributeTypeAndValue or a
     * sequence parsed into one.
     */
    public RelativeDistinguishedName(ASN1Set set) {
        if (set.size() == 0) {
            throw new IllegalArgumentException("bad Set");
        }

        for (int i = 0; i < set.size(); i++) {
            if (set.getObjectAt(i) instanceof AttributeTypeAndValue) {
                items.add(set.getObjectAt(i));
            } else if (set.getObjectAt(i) instanceof ASN1Sequence) {
                items.add(new AttributeTypeAndValue((ASN1Sequence) set.getObjectAt(i)));
            } else {
                throw new IllegalArgumentException("bad Set");
            }
        }

        this.set = set;
    }

    /**
     * The attributes joined by '+', each as AttributeTypeAndValue.ToString gives it, e.g.
     * "CN=a+OU=b".
     */
    String ToString(Map map) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            if (i != 0) {
                buf.append('+');
            }
            buf.append(((AttributeTypeAndValue) items.get(i)).ToString(map));
        }
        return buf.toString();
    }

    /**
     * Same number of attributes and pairwise-equal attributes in the same order.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof RelativeDistinguishedName)) {
            return false;
        }

        RelativeDistinguishedName other = (RelativeDistinguishedName) o;
        if (items.size() != other.items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).equals(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    public DERObject getDERObject() {
        return set;
    }

    public static RelativeDistinguishedName getInstance(ASN1TaggedObject obj, boolean explicit) {
        return new RelativeDistinguishedName(ASN1Set.getInstance(obj, explicit));
    }

    /**
     * The live vector of AttributeTypeAndValue objects.
     */
    public ASN1EncodableVector getItems() {
        return items;
    }
}
