package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERString;

/**
 * The user notice policy qualifier.
 * <pre>
 * UserNotice ::= SEQUENCE {
 *      noticeRef        NoticeReference OPTIONAL,
 *      explicitText     DisplayText OPTIONAL }
 * </pre>
 */
public class UserNotice implements DEREncodable {

    private ASN1Sequence seq;

    private NoticeReference noticeRef = null;

    private DisplayText explicitText = null;

    /**
     * Up to two elements in order. A sequence (or NoticeReference) is the notice reference, a
     * string (or DisplayText) the explicit text; DisplayText limits the string types.
     */
    public UserNotice(ASN1Sequence seq) {
        if (seq.size() > 2) {
            throw new IllegalArgumentException("bad Sequence");
        }

        int pos = 0;
        if (pos < seq.size()) {
            DEREncodable obj = seq.getObjectAt(pos);
            if (obj instanceof NoticeReference) {
                noticeRef = (NoticeReference) obj;
                pos++;
            } else if (obj instanceof ASN1Sequence) {
                noticeRef = new NoticeReference((ASN1Sequence) obj);
                pos++;
            }
        }
        if (pos < seq.size()) {
            DEREncodable obj = seq.getObjectAt(pos);
            if (obj instanceof DisplayText) {
                explicitText = (DisplayText) obj;
                pos++;
            } else if (obj instanceof DERString) {
                explicitText = new DisplayText((DERString) obj);
                pos++;
            }
        }
        if (pos != seq.size()) {
            throw new IllegalArgumentException("bad Sequence");
        }

        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    /**
     * Null when absent.
     */
    public DisplayText getExplicitText() {
        return explicitText;
    }

    /**
     * Null when absent.
     */
    public NoticeReference getNoticeReference() {
        return noticeRef;
    }
}
