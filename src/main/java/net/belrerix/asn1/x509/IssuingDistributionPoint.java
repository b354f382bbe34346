/*
 * Parses an issuingDistributionPoint sequence into typed fields in one pass, enforcing tag class,
 * range and strictly ascending order. The original sequence is kept as the encoding. Getters only
 * return what the constructor stored: absent optional objects stay null and absent flags stay
 * false. Equality compares the DER output of the two objects, not their fields.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DERBitString;
import net.belrerix.asn1.DERBoolean;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERTags;

/**
 * The issuingDistributionPoint CRL extension.
 * <pre>
 * IssuingDistributionPoint ::= SEQUENCE {
 *      distributionPoint          [0] DistributionPointName OPTIONAL,
 *      onlyContainsUserCerts      [1] BOOLEAN DEFAULT FALSE,
 *      onlyContainsCACerts        [2] BOOLEAN DEFAULT FALSE,
 *      onlySomeReasons            [3] ReasonFlags OPTIONAL,
 *      indirectCRL                [4] BOOLEAN DEFAULT FALSE,
 *      onlyContainsAttributeCerts [5] BOOLEAN DEFAULT FALSE }
 * </pre>
 */
public class IssuingDistributionPoint implements DEREncodable {

    private ASN1Sequence seq;

    private DistributionPointName distributionPoint = null;

    private boolean onlyContainsUserCerts = false;

    private boolean onlyContainsCACerts = false;

    private ReasonFlags onlySomeReasons = null;

    private boolean indirectCRL = false;

    private boolean onlyContainsAttributeCerts = false;

    /**
     * Every field is context-specific (128) and the tags must ascend. [0] is explicit, since
     * DistributionPointName is a CHOICE; the others are implicit. Absent booleans stay false.
     */
    public IssuingDistributionPoint(ASN1Sequence seq) {
        // Six is the most a valid sequence can hold, since tags 0 to 5 may each appear once. The
        // loop would also reject a seventh element, but this check fails before any element is
        // read.
        if (seq.size() > 6) {
            throw new IllegalArgumentException("bad Sequence");
        }

        // Starting below zero lets tag 0 come first. Example: tags 1 then 4 pass; 2 then 1 fails
        // because 1 <= 2; a repeated 1 fails the same way, so duplicates are rejected.
        int lastTag = -1;
        for (int i = 0; i < seq.size(); i++) {
            if (!(seq.getObjectAt(i) instanceof ASN1TaggedObject)) {
                throw new IllegalArgumentException("bad Sequence");
            }
            ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt(i);
            int tagNo = tagObj.getTagNo();
            // A tag number above 5, or a class other than DERTags.TAGGED, is rejected, so the
            // switch only sees 0 to 5.
            if (tagObj.getTagClass() != DERTags.TAGGED || tagNo <= lastTag || tagNo > 5) {
                throw new IllegalArgumentException("bad Sequence");
            }

            switch (tagNo) {
                case 0:
                    // true asks for the explicit form, so the inner CHOICE object is unwrapped
                    // from the tag.
                    distributionPoint = DistributionPointName.getInstance(tagObj, true);
                    break;
                case 1:
                    // false reads the tag as implicit, so the tagged content itself is the
                    // BOOLEAN.
                    onlyContainsUserCerts = DERBoolean.getInstance(tagObj, false).isTrue();
                    break;
                case 2:
                    onlyContainsCACerts = DERBoolean.getInstance(tagObj, false).isTrue();
                    break;
                case 3:
                    // ReasonFlags takes only a DERBitString, as in DistributionPoint.
                    ASN1BitString reasons = ASN1BitString.getInstance(tagObj, false);
                    // Any other ASN1BitString kind returned by getInstance is refused rather than
                    // converted.
                    if (!(reasons instanceof DERBitString)) {
                        throw new IllegalArgumentException("bad DERBitString");
                    }
                    onlySomeReasons = new ReasonFlags((DERBitString) reasons);
                    break;
                case 4:
                    indirectCRL = DERBoolean.getInstance(tagObj, false).isTrue();
                    break;
                // Reached only for tag 5, since the range check excludes anything else.
                default:
                    onlyContainsAttributeCerts = DERBoolean.getInstance(tagObj, false).isTrue();
                    break;
            }
            // Updated after each element, so the next tag must be strictly larger.
            lastTag = tagNo;
        }

        this.seq = seq;
    }

    public boolean ContainsAttributeCerts() {
        return onlyContainsAttributeCerts;
    }

    public boolean ContainsCACerts() {
        return onlyContainsCACerts;
    }

    public boolean ContainsUserCerts() {
        return onlyContainsUserCerts;
    }

    /**
     * Compares DER encodings byte for byte; an encoding failure gives false.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof IssuingDistributionPoint)) {
            return false;
        }

        IssuingDistributionPoint other = (IssuingDistributionPoint) o;
        // Each side is written to its own in-memory DER stream. Two objects are equal when those
        // byte arrays match, so objects built separately but with the same encoding compare equal.
        ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
        ByteArrayOutputStream b2Out = new ByteArrayOutputStream();
        DEROutputStream d1Out = new DEROutputStream(b1Out);
        DEROutputStream d2Out = new DEROutputStream(b2Out);
        try {
            d1Out.writeObject(this);
            d2Out.writeObject(other);
            return Arrays.equals(b1Out.toByteArray(), b2Out.toByteArray());
        } catch (Exception e) {
            return false;
        }
    }

    public DERObject getDERObject() {
        return seq;
    }

    /**
     * Null when absent.
     */
    public DistributionPointName getDistributionPoint() {
        return distributionPoint;
    }

    /**
     * Null when absent, meaning all reasons.
     */
    public ReasonFlags getReasons() {
        return onlySomeReasons;
    }

    public boolean IsindirectCRL() {
        return indirectCRL;
    }
}
