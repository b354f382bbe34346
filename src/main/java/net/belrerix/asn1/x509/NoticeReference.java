package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERString;

/**
 * The notice reference of a UserNotice.
 * <pre>
 * NoticeReference ::= SEQUENCE {
 *      organization     DisplayText,
 *      noticeNumbers    SEQUENCE OF INTEGER }
 * </pre>
 */
public class NoticeReference implements DEREncodable {

    private ASN1Sequence seq;

    private DisplayText organization;

    private int[] numbers;

    /**
     * Needs the organization string, decoded or raw, and a sequence of INTEGERs. The numbers are
     * read as int.
     */
    public NoticeReference(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (seq.getObjectAt(0) instanceof DisplayText) {
            organization = (DisplayText) seq.getObjectAt(0);
        } else if (seq.getObjectAt(0) instanceof DERString) {
            organization = new DisplayText((DERString) seq.getObjectAt(0));
        } else {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (!(seq.getObjectAt(1) instanceof ASN1Sequence)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        ASN1Sequence numberSeq = (ASN1Sequence) seq.getObjectAt(1);
        numbers = new int[numberSeq.size()];
        for (int i = 0; i < numberSeq.size(); i++) {
            if (!(numberSeq.getObjectAt(i) instanceof DERInteger)) {
                throw new IllegalArgumentException("bad Sequence");
            }
            numbers[i] = ((DERInteger) numberSeq.getObjectAt(i)).getValue().intValue();
        }

        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    /**
     * The stored array itself, not a copy.
     */
    public int[] getNumbers() {
        return numbers;
    }

    public DisplayText getOrganization() {
        return organization;
    }
}
