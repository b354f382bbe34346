package net.belrerix.asn1;

import java.util.Comparator;

/**
 * Orders DEREncodable objects by their DER encodings compared as unsigned octet strings, the
 * shorter first when one is a prefix of the other (X.690 11.6).
 */
public class DERSetOfComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        byte[] a = DEROutputStream.DEREncode((DEREncodable) o1);
        byte[] b = DEROutputStream.DEREncode((DEREncodable) o2);

        if (a == null || b == null) {
            throw new IllegalArgumentException("cannot encode SET OF member");
        }

        int len = Math.min(a.length, b.length);
        for (int i = 0; i < len; i++) {
            int x = a[i] & 0xff;
            int y = b[i] & 0xff;

            if (x != y) {
                return x - y;
            }
        }

        return a.length - b.length;
    }
}
