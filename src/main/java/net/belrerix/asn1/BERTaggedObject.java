/*
 * Tagged ASN.1 object that, on an ASN1OutputStream, uses the BER constructed indefinite-length
 * form: one identifier octet, the 0x80 length octet, the content, then two zero end-of-contents
 * octets. Explicit tagging writes the wrapped object whole inside. Implicit tagging writes only
 * the pieces of the wrapped object, chosen by its runtime type: elements of a sequence or set, or
 * segments of octet, bit, string and time types. Any other DEROutputStream gets a DERTaggedObject
 * built from the same explicit flag, class, number and object. The constructors only forward to
 * ASN1TaggedObject, and those given no object wrap a new BERSequence.
 */
package net.belrerix.asn1;

import java.io.IOException;
import java.util.Enumeration;

public class BERTaggedObject extends ASN1TaggedObject {
    public BERTaggedObject(int tagClass, int tagNo) {
        // Implicit tag of the given class and number over a BERSequence built with no arguments,
        // so the content is whatever that sequence holds.
        super(false, tagClass, tagNo, new BERSequence());
    }

    /**
     * Same as above but passes only the number, so the class is whatever ASN1TaggedObject assigns
     * in its two-argument form.
     */
    public BERTaggedObject(int tagNo) {
        super(false, tagNo, new BERSequence());
    }

    public BERTaggedObject(boolean explicit, int tagClass, int tagNo,
            DEREncodable obj) {
        super(explicit, tagClass, tagNo, obj);
    }

    public BERTaggedObject(boolean explicit, int tagNo, DEREncodable obj) {
        super(explicit, tagNo, obj);
    }

    /**
     * No explicit flag is passed here, so tagging mode comes from the ASN1TaggedObject
     * constructor's own default.
     */
    public BERTaggedObject(int tagClass, int tagNo, DEREncodable obj) {
        super(tagClass, tagNo, obj);
    }

    public BERTaggedObject(int tagNo, DEREncodable obj) {
        super(tagNo, obj);
    }

    /**
     * The stream type chooses the form, so a caller changes the output layout by changing the
     * stream, not this object.
     */
    void encode(DEROutputStream out) throws IOException {
        if (out instanceof ASN1OutputStream) {
            // Single identifier octet: the constructed bit OR'd with class and number, so the
            // number must fit the low five bits; a class of 0x80 with number 2 gives 0xA2.
            out.write(DERTags.CONSTRUCTED | this.tagClass | this.tagNo);
            // A length octet of 0x80 means indefinite length, so the content can be written as it
            // is produced without first measuring it. For example, class 0x80 and number 2 over an
            // implicit sequence of one element gives A2 80, then the element, then 00 00.
            out.write(0x80);
            // Implicit tagging drops the inner object's own tag and length, so only its contents
            // are written (a primitive string as one segment of the constructed form), and each
            // supported type needs its own branch.
            if (!this.explicit) {
                // Octet strings are tested before the other types, so any subclass of
                // ASN1OctetString takes this branch.
                if (this.obj instanceof ASN1OctetString) {
                    // Constructed octet strings write their own segments; a primitive one
                    // is the single segment.
                    if (this.obj instanceof BERConstructedOctetString) {
                        ((BERConstructedOctetString) this.obj)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (this.obj instanceof BERConstructedDefiniteLengthOctetString) {
                        ((BERConstructedDefiniteLengthOctetString) this.obj)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        // A constructed encoding holds whole elements, so the primitive
                        // octet string goes in as one segment, tag and length included.
                        out.writeObject(this.obj);
                    }
                } else if (this.obj instanceof ASN1BitString) {
                    // Bit strings split the same way: the two constructed kinds emit their own
                    // segments under this tag.
                    if (this.obj instanceof BERConstructedBitString) {
                        ((BERConstructedBitString) this.obj)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (this.obj instanceof BERConstructedDefiniteLengthBitString) {
                        ((BERConstructedDefiniteLengthBitString) this.obj)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        // Any other bit string goes in as one whole segment: tag, length, the
                        // count of unused bits in the last octet, then the octets.
                        out.writeObject(this.obj);
                    }
                } else if (obj instanceof ASN1Sequence) {
                    // The SEQUENCE tag and length are dropped, and each element is written whole
                    // in enumeration order. An empty sequence puts nothing between 0x80 and the
                    // end octets.
                    ASN1Sequence seq = (ASN1Sequence) obj;
                    for (Enumeration e = seq.getObjects(); e.hasMoreElements();) {
                        out.writeObject(e.nextElement());
                    }
                } else if (obj instanceof ASN1Set) {
                    // A set is treated like the sequence above: elements are written in the order
                    // getObjects yields them, with no sorting.
                    ASN1Set set = (ASN1Set) obj;
                    for (Enumeration e = set.getObjects(); e.hasMoreElements();) {
                        out.writeObject(e.nextElement());
                    }
                } else if (this.obj instanceof DERNumericString) {
                    // String and time types keep their contents in the octs field, so they go
                    // through the same three-way split as plain octet strings, a primitive one
                    // as a single OCTET STRING segment.
                    ASN1OctetString octs = ((DERNumericString) this.obj).octs;
                    if (octs instanceof BERConstructedOctetString) {
                        ((BERConstructedOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                        ((BERConstructedDefiniteLengthOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        out.writeObject(octs);
                    }
                } else if (this.obj instanceof DERPrintableString) {
                    ASN1OctetString octs = ((DERPrintableString) this.obj).octs;
                    if (octs instanceof BERConstructedOctetString) {
                        ((BERConstructedOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                        ((BERConstructedDefiniteLengthOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        out.writeObject(octs);
                    }
                } else if (this.obj instanceof DERIA5String) {
                    ASN1OctetString octs = ((DERIA5String) this.obj).octs;
                    if (octs instanceof BERConstructedOctetString) {
                        ((BERConstructedOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                        ((BERConstructedDefiniteLengthOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        out.writeObject(octs);
                    }
                } else if (this.obj instanceof DERT61String) {
                    ASN1OctetString octs = ((DERT61String) this.obj).octs;
                    if (octs instanceof BERConstructedOctetString) {
                        ((BERConstructedOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                        ((BERConstructedDefiniteLengthOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        out.writeObject(octs);
                    }
                } else if (this.obj instanceof DERVisibleString) {
                    ASN1OctetString octs = ((DERVisibleString) this.obj).octs;
                    if (octs instanceof BERConstructedOctetString) {
                        ((BERConstructedOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                        ((BERConstructedDefiniteLengthOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        out.writeObject(octs);
                    }
                } else if (this.obj instanceof DERUniversalString) {
                    ASN1OctetString octs = ((DERUniversalString) this.obj).octs;
                    if (octs instanceof BERConstructedOctetString) {
                        ((BERConstructedOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                        ((BERConstructedDefiniteLengthOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        out.writeObject(octs);
                    }
                } else if (this.obj instanceof DERBMPString) {
                    ASN1OctetString octs = ((DERBMPString) this.obj).octs;
                    if (octs instanceof BERConstructedOctetString) {
                        ((BERConstructedOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                        ((BERConstructedDefiniteLengthOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        out.writeObject(octs);
                    }
                } else if (this.obj instanceof DERUTF8String) {
                    ASN1OctetString octs = ((DERUTF8String) this.obj).octs;
                    if (octs instanceof BERConstructedOctetString) {
                        ((BERConstructedOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                        ((BERConstructedDefiniteLengthOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        out.writeObject(octs);
                    }
                } else if (this.obj instanceof DERUTCTime) {
                    ASN1OctetString octs = ((DERUTCTime) this.obj).octs;
                    if (octs instanceof BERConstructedOctetString) {
                        ((BERConstructedOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                        ((BERConstructedDefiniteLengthOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        out.writeObject(octs);
                    }
                } else if (this.obj instanceof DERGeneralizedTime) {
                    ASN1OctetString octs = ((DERGeneralizedTime) this.obj).octs;
                    if (octs instanceof BERConstructedOctetString) {
                        ((BERConstructedOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else if (octs instanceof BERConstructedDefiniteLengthOctetString) {
                        ((BERConstructedDefiniteLengthOctetString) octs)
                                .writeContentsOctets((ASN1OutputStream) out);
                    } else {
                        out.writeObject(octs);
                    }
                } else {
                    // A type without a branch above cannot be split into content here, so encoding
                    // stops with an unchecked exception. By then the identifier octet and 0x80 are
                    // already on the stream.
                    throw new RuntimeException("not implemented: "
                            + obj.getClass().getName());
                }
            } else {
                // Explicit tagging keeps the inner object's own tag and length, so it is written
                // whole as the single element inside the constructed tag.
                out.writeObject(this.obj);
            }
            // These two zero octets close the indefinite length opened by 0x80. Both the explicit
            // and the implicit paths reach them.
            out.write(0x00);
            out.write(0x00);
        } else {
            // DER allows only definite lengths, so a plain DEROutputStream gets the same tag
            // settings through DERTaggedObject, and none of the indefinite-length writing above
            // runs.
            new DERTaggedObject(explicit, tagClass, tagNo,
                    obj).encode(out);
        }
    }
}
