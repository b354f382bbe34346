package net.belrerix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * SET written with a definite length, members in stored order. sortSETOF() puts them in the
 * order DER requires for SET OF.
 */
public class DERSet extends ASN1Set {

    public DERSet() {
    }

    public DERSet(DEREncodable obj) {
        this.add(obj);
    }

    public DERSet(ASN1EncodableVector v) {
        for (int i = 0; i != v.size(); i++) {
            this.add(v.get(i));
        }
    }

    /**
     * Sorts the members by their DER encodings, ascending (X.690 11.6).
     */
    public void sortSETOF() {
        set.sort(new DERSetOfComparator());
    }

    void encode(DEROutputStream out) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DEROutputStream dOut = out.newStream(bOut);

        for (int i = 0; i != size(); i++) {
            dOut.writeObject(getObjectAt(i));
        }
        dOut.close();

        out.writeEncoded(DERTags.SET | DERTags.CONSTRUCTED, bOut.toByteArray());
    }
}
