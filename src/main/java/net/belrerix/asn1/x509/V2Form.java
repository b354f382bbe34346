package net.belrerix.asn1.x509;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;

/**
 * The v2Form choice of an attribute certificate issuer (RFC 3281). The issuer name is decoded;
 * the tagged fields are only checked for their tags.
 * <pre>
 * V2Form ::= SEQUENCE {
 *      issuerName             GeneralNames  OPTIONAL,
 *      baseCertificateID  [0] IssuerSerial  OPTIONAL,
 *      objectDigestInfo   [1] ObjectDigestInfo  OPTIONAL }
 * </pre>
 */
public class V2Form implements DEREncodable {

    private ASN1Sequence seq;

    GeneralNames issuerName = null;

    /**
     * Up to three elements in order: the names as a sequence, then context-specific (128) [0] and
     * [1] fields in ascending tag order.
     */
    public V2Form(ASN1Sequence seq) {
        if (seq.size() > 3) {
            throw new IllegalArgumentException("bad Sequence");
        }

        int pos = 0;
        if (pos < seq.size() && seq.getObjectAt(pos) instanceof ASN1Sequence) {
            issuerName = new GeneralNames((ASN1Sequence) seq.getObjectAt(pos));
            pos++;
        }

        int lastTag = -1;
        for (; pos < seq.size(); pos++) {
            if (!(seq.getObjectAt(pos) instanceof ASN1TaggedObject)) {
                throw new IllegalArgumentException("bad Sequence");
            }
            ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt(pos);
            int tagNo = tagObj.getTagNo();
            if (tagObj.getTagClass() != DERTags.TAGGED || tagNo <= lastTag || tagNo > 1) {
                throw new IllegalArgumentException("bad Sequence");
            }
            lastTag = tagNo;
        }

        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }
}
