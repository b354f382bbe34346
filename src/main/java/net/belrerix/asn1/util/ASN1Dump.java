/*
 * Renders an ASN.1 object tree as text by walking it recursively. _dumpAsString creates one
 * buffer. dump appends the line for the current object and calls itself on each child with the
 * indent grown by TAB. Small helpers supply names for tag classes and string types, and a hex form
 * for byte contents. All state lives in the buffer passed down the recursion, so calls share
 * nothing besides the two constants.
 */
package net.belrerix.asn1.util;

import java.util.Enumeration;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.BERSequence;
import net.belrerix.asn1.BERSet;
import net.belrerix.asn1.BERTaggedObject;
import net.belrerix.asn1.BadEncodeException;
import net.belrerix.asn1.DERBMPString;
import net.belrerix.asn1.DERBitString;
import net.belrerix.asn1.DERBoolean;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DEREnumerated;
import net.belrerix.asn1.DERGeneralizedTime;
import net.belrerix.asn1.DERIA5String;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERNull;
import net.belrerix.asn1.DERNumericString;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERPrintableString;
import net.belrerix.asn1.DERString;
import net.belrerix.asn1.DERT61String;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.DERUTCTime;
import net.belrerix.asn1.DERUTF8String;
import net.belrerix.asn1.DERUniversalString;
import net.belrerix.asn1.DERVisibleString;

/**
 * Prints an ASN.1 object as an indented tree, one line per object; the members of a sequence,
 * set or tag are indented four spaces further than their parent.
 */
public class ASN1Dump {
    /**
     * Added once per nesting level, so a grandchild line starts with eight spaces.
     */
    private static final String TAB = "    ";
    /**
     * Read from the platform when the class loads, so output line endings follow the running
     * system.
     */
    private static final String NL = System.getProperty("line.separator");

    /**
     * @param indent prefix of every line of obj's own level.
     * @param obj the object to print.
     * @return the tree, a line separator after every line.
     */
    static public String _dumpAsString(String indent, DERObject obj) {
        StringBuffer buf = new StringBuffer();

        // Example: a DER sequence holding INTEGER 5, dumped with an empty indent, gives "DER
        // Sequence" then "    Integer(5)", each followed by NL.
        dump(buf, indent, obj);

        return buf.toString();
    }

    /**
     * Writes the indent first in every case, then one line for obj, then recurses into any
     * children. The instanceof chain is tried in order and the first match wins, so the containers
     * and types listed earlier take precedence over the DERString and class-name fallbacks.
     */
    private static void dump(StringBuffer buf, String indent, DERObject obj) {
        buf.append(indent);

        // A null object prints as the word null instead of failing.
        if (obj == null) {
            buf.append("null").append(NL);
        } else if (obj instanceof ASN1Sequence) {
            // The label only distinguishes the BER subclass; every other sequence is reported as
            // DER.
            buf.append(obj instanceof BERSequence ? "BER Sequence" : "DER Sequence").append(NL);
            for (Enumeration e = ((ASN1Sequence) obj).getObjects(); e.hasMoreElements();) {
                // Elements are read as DEREncodable and unwrapped with getDERObject, so typed
                // wrappers print by their underlying structure.
                dump(buf, indent + TAB, ((DEREncodable) e.nextElement()).getDERObject());
            }
        } else if (obj instanceof ASN1Set) {
            buf.append(obj instanceof BERSet ? "BER Set" : "DER Set").append(NL);
            for (Enumeration e = ((ASN1Set) obj).getObjects(); e.hasMoreElements();) {
                dump(buf, indent + TAB, ((DEREncodable) e.nextElement()).getDERObject());
            }
        } else if (obj instanceof ASN1TaggedObject) {
            ASN1TaggedObject tag = (ASN1TaggedObject) obj;

            buf.append(obj instanceof BERTaggedObject ? "BER " : "DER ");
            // Example: a tag of class DERTags.TAGGED, number 3, that is not explicit prints as
            // "DER Tagged [3] IMPLICIT", with its inner object on the next line one level deeper.
            buf.append(tagClassName(tag.getTagClass())).append(" [").append(tag.getTagNo())
                    .append("]");
            if (!tag.isExplicit()) {
                buf.append(" IMPLICIT");
            }
            buf.append(NL);
            dump(buf, indent + TAB, tag.getObject());
        } else if (obj instanceof DERObjectIdentifier) {
            buf.append("ObjectIdentifier(").append(((DERObjectIdentifier) obj).getId())
                    .append(")").append(NL);
        } else if (obj instanceof DERBoolean) {
            buf.append("Boolean(").append(((DERBoolean) obj).isTrue()).append(")").append(NL);
        } else if (obj instanceof DERInteger) {
            buf.append("Integer(").append(((DERInteger) obj).getValue()).append(")").append(NL);
        } else if (obj instanceof DEREnumerated) {
            buf.append("Enumerated(").append(((DEREnumerated) obj).getValue()).append(")")
                    .append(NL);
        } else if (obj instanceof DERNull) {
            buf.append("NULL").append(NL);
        } else if (obj instanceof ASN1BitString) {
            // Any bit string is converted to DERBitString first, so the bit count and the bytes
            // come from one form. The bytes are shortened by hex, as for octet strings.
            DERBitString bits = ((ASN1BitString) obj).toDERBitString();

            buf.append("BitString[").append(bits.getBits()).append(" bits] ")
                    .append(hex(bits.getBytes())).append(NL);
        } else if (obj instanceof ASN1OctetString) {
            byte[] octs = ((ASN1OctetString) obj).getOctets();

            // The bracket holds the full octet count even when hex shortens the bytes shown.
            buf.append("OctetString[").append(octs.length).append("] ").append(hex(octs))
                    .append(NL);
        } else if (obj instanceof DERString) {
            buf.append(stringTypeName(obj)).append("(");
            // If getString throws BadEncodeException, the line still closes its parentheses, with
            // the word undecodable inside.
            try {
                buf.append(((DERString) obj).getString());
            } catch (BadEncodeException e) {
                buf.append("undecodable");
            }
            buf.append(")").append(NL);
        } else {
            // Types not handled above print only their fully qualified class name, with no
            // content.
            buf.append(obj.getClass().getName()).append(NL);
        }
    }

    private static String tagClassName(int tagClass) {
        // Class 0 is named Universal; any class other than 0, APPLICATION or TAGGED falls through
        // to Private.
        switch (tagClass) {
        case 0:
            return "Universal";
        case DERTags.APPLICATION:
            return "Application";
        case DERTags.TAGGED:
            return "Tagged";
        default:
            return "Private";
        }
    }

    /**
     * Only called from the DERString branch. Listed types get a short name, and any other
     * DERString subclass falls back to its class name.
     */
    private static String stringTypeName(DERObject obj) {
        if (obj instanceof DERPrintableString) {
            return "PrintableString";
        } else if (obj instanceof DERUTF8String) {
            return "UTF8String";
        } else if (obj instanceof DERIA5String) {
            return "IA5String";
        } else if (obj instanceof DERT61String) {
            return "T61String";
        } else if (obj instanceof DERBMPString) {
            return "BMPString";
        } else if (obj instanceof DERUniversalString) {
            return "UniversalString";
        } else if (obj instanceof DERVisibleString) {
            return "VisibleString";
        } else if (obj instanceof DERNumericString) {
            return "NumericString";
        } else if (obj instanceof DERUTCTime) {
            return "UTCTime";
        } else if (obj instanceof DERGeneralizedTime) {
            return "GeneralizedTime";
        }
        return obj.getClass().getName();
    }

    /**
     * Octets in hexadecimal; long values are cut after 32 octets.
     */
    private static String hex(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        // At most 32 octets are printed, two lowercase hex digits each, so the output stays within
        // 64 digits plus an ellipsis.
        int n = Math.min(bytes.length, 32);

        for (int i = 0; i < n; i++) {
            // Masking after the shift discards the sign extension of negative bytes. For byte 0xAB
            // (-85), -85 >> 4 is -6 and -6 & 0xf is 10, giving 'a'; the low nibble 11 gives 'b'.
            buf.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
            buf.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        // The ellipsis shows that bytes were dropped; an empty array gives an empty string.
        if (n < bytes.length) {
            buf.append("...");
        }

        return buf.toString();
    }
}
