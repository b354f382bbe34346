package net.belrerix.asn1;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Ordered list of DEREncodable elements for building sequences and sets.
 */
public class ASN1EncodableVector {
    private Vector v = new Vector();

    public void add(DEREncodable obj) {
        v.addElement(obj);
    }

    public DEREncodable get(int i) {
        return (DEREncodable) v.elementAt(i);
    }

    public int size() {
        return v.size();
    }

    /**
     * Sorts the elements in place.
     */
    public void sort(Comparator c) {
        Collections.sort(v, c);
    }

    /**
     * @return the list itself, not a copy.
     */
    public Vector toVector() {
        return v;
    }
}
