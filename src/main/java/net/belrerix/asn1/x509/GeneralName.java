/*
 * Holds one X.509 GeneralName choice: exactly one of the nine typed fields is set, and tag records
 * which one. Instances come from parsing a context-tagged object, from a tag plus a value, or from
 * a directory name alone. getDERObject turns the stored choice back into a tagged object, implicit
 * for every alternative except the directory name, which is explicitly tagged. Parsed instances
 * keep their input object in obj, so re-encoding returns it unchanged, and equals compares two
 * names by their DER bytes.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERIA5String;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;

/**
 * The GeneralName object.
 * <pre>
 * GeneralName ::= CHOICE {
 *      otherName                       [0]     OtherName,
 *   rfc822Name                      [1]     IA5String,
 *    dNSName                         [2]     IA5String,
 *      x400Address                     [3]     ORAddress,
 *   directoryName                   [4]     Name,
 *   ediPartyName                    [5]     EDIPartyName,
 *     uniformResourceIdentifier       [6]     IA5String,
 *        iPAddress                       [7]     OCTET STRING,
 *       registeredID                    [8]     OBJECT IDENTIFIER}
 * </pre>
 */
public class GeneralName
        implements DEREncodable {
    DERIA5String rfc822Name;
    DERIA5String dNSName;
    ASN1OctetString iPAddress;
    DERIA5String uri;
    DEREncodable otherName;
    DEREncodable x400Address;
    X509Name directoryName;
    DEREncodable ediPartyName;
    DERObjectIdentifier registeredID;
    /**
     * Choice number 0 to 8, matching the CHOICE tags above; every constructor that returns
     * normally sets it to one of these.
     */
    int tag;

    /**
     * Cached tagged form, set by the parsing constructor or on the first getDERObject call and
     * reused after that.
     */
    ASN1TaggedObject obj = null;

    /**
     * Decodes a context-specific tagged object by its tag number. Alternatives 0, 3 and 5 keep the
     * inner object as is, while the IA5String, octet string and object identifier alternatives are
     * read as implicitly tagged from the tagged object itself.
     */
    public GeneralName(final ASN1TaggedObject obj) {
        final int tagNo = obj.getTagNo();
        final int tagClass = obj.getTagClass();

        final DERObject innerobj = obj.getObject();

        // only context-specific tags are accepted
        if (tagClass == DERTags.TAGGED) {
            switch (tagNo) {
                case 0:
                    otherName = innerobj;
                    break;
                case 1:
                    rfc822Name = DERIA5String.getInstance(obj, false);
                    break;
                case 2:
                    dNSName = DERIA5String.getInstance(obj, false);
                    break;
                case 3:
                    x400Address = innerobj;
                    break;
                case 4:
                    // The directory name is a Name, itself a CHOICE, so it must arrive explicitly
                    // tagged; an implicit [4] is rejected.
                    if (!obj.isExplicit()) {
                        throw new IllegalArgumentException("unknown tagclasee: " + tagClass);
                    }
                    directoryName = X509Name.getInstance(obj, true);
                    break;
                case 5:
                    ediPartyName = innerobj;
                    break;
                case 6:
                    uri = DERIA5String.getInstance(obj, false);
                    break;
                case 7:
                    iPAddress = ASN1OctetString.getInstance(obj, false);
                    break;
                case 8:
                    registeredID = DERObjectIdentifier.getInstance(obj, false);
                    break;
                default:
                    throw new IllegalArgumentException("unknown tag: " + tagNo);
            }

            // Tag and source object are recorded only after the alternative decoded without
            // throwing, so getDERObject later hands back the input object.
            tag = tagNo;
            this.obj = obj;
        } else {
            throw new IllegalArgumentException("unknown tagclasee: " + tagClass);
        }
    }

    /**
     * Builds a name from a choice number and its value. Alternatives 0, 3 and 5 take any
     * encodable, the others require the listed type: tag 2 with a DERIA5String sets dNSName, while
     * tag 2 with an X509Name throws. Tags outside 0 to 8 throw.
     */
    public GeneralName(final int tag, final DEREncodable name) {
        if (name == null) {
            throw new IllegalArgumentException("null name");
        }
        if (tag == 0) {
            otherName = name;
        } else if (tag == 1) {
            if (!(name instanceof DERIA5String)) {
                throw new IllegalArgumentException("bad name");
            }
            rfc822Name = (DERIA5String) name;
        } else if (tag == 2) {
            if (!(name instanceof DERIA5String)) {
                throw new IllegalArgumentException("bad name");
            }
            dNSName = (DERIA5String) name;
        } else if (tag == 3) {
            x400Address = name;
        } else if (tag == 4) {
            if (!(name instanceof X509Name)) {
                throw new IllegalArgumentException("bad name");
            }
            directoryName = (X509Name) name;
        } else if (tag == 5) {
            ediPartyName = name;
        } else if (tag == 6) {
            if (!(name instanceof DERIA5String)) {
                throw new IllegalArgumentException("bad name");
            }
            uri = (DERIA5String) name;
        } else if (tag == 7) {
            if (!(name instanceof ASN1OctetString)) {
                throw new IllegalArgumentException("bad name");
            }
            iPAddress = (ASN1OctetString) name;
        } else if (tag == 8) {
            if (!(name instanceof DERObjectIdentifier)) {
                throw new IllegalArgumentException("bad name");
            }
            registeredID = (DERObjectIdentifier) name;
        } else {
            throw new IllegalArgumentException("bad tag");
        }

        this.tag = tag;
    }

    /**
     * Shortcut for the directory-name alternative, choice 4.
     */
    public GeneralName(final X509Name directoryName) {
        if (directoryName == null) {
            throw new IllegalArgumentException("null object");
        }
        this.directoryName = directoryName;

        tag = 4;
    }

    /**
     * Two names are equal when their DER encodings match byte for byte, so an rfc822Name and a
     * dNSName with the same text differ because their tags differ. Any failure while encoding
     * either side yields false rather than an exception.
     */
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof GeneralName)) {
            return false;
        }

        final GeneralName other = (GeneralName) o;

        ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
        ByteArrayOutputStream b2Out = new ByteArrayOutputStream();
        DEROutputStream d1Out = new DEROutputStream(b1Out);
        DEROutputStream d2Out = new DEROutputStream(b2Out);

        byte[] b1, b2;
        try {
            d1Out.writeObject(this);
            d2Out.writeObject(other);
            b1 = b1Out.toByteArray();
            b2 = b2Out.toByteArray();
        } catch (final Exception e) {
            return false;
        }

        return Arrays.equals(b1, b2);
    }

    /**
     * Builds the tagged form lazily from tag and the field it selects, then caches it in obj so
     * repeated calls return the same object.
     */
    public DERObject getDERObject() {
        if (obj == null) {
            switch (tag) {
                case 0:
                    obj = new DERTaggedObject(false, 0, otherName);
                    break;
                case 1:
                    obj = new DERTaggedObject(false, 1, rfc822Name);
                    break;
                case 2:
                    obj = new DERTaggedObject(false, 2, dNSName);
                    break;
                case 3:
                    obj = new DERTaggedObject(false, 3, x400Address);
                    break;
                case 4:
                    // Only the directory name is wrapped explicitly, matching what the parsing
                    // constructor requires for tag 4.
                    obj = new DERTaggedObject(true, 4, directoryName);
                    break;
                case 5:
                    obj = new DERTaggedObject(false, 5, ediPartyName);
                    break;
                case 6:
                    obj = new DERTaggedObject(false, 6, uri);
                    break;
                case 7:
                    obj = new DERTaggedObject(false, 7, iPAddress);
                    break;
                case 8:
                    obj = new DERTaggedObject(false, 8, registeredID);
                    break;
            }
        }

        return obj;
    }

    public DERIA5String getDNSName() {
        return dNSName;
    }

    public X509Name getDirectoryName() {
        return directoryName;
    }

    /**
     * Returns the raw address octets, or an empty array for any other alternative, so callers need
     * not check for null.
     */
    public byte[] getIP() {
        if (iPAddress == null) {
            return new byte[0];
        } else {
            return iPAddress.getOctets();
        }
    }

    /**
     * Unwraps a GeneralName carried inside another explicit tag: both the caller's flag and the
     * object must say explicit, and the wrapped content must itself be a tagged object, which is
     * then decoded by its tag number.
     */
    public static GeneralName getInstance(final ASN1TaggedObject tagObj, final boolean explicit) {
        if (!explicit) {
            throw new IllegalArgumentException("object implicit - explicit expected.");
        }

        if (!tagObj.isExplicit()) {
            throw new IllegalArgumentException("object implicit - explicit expected.");
        }

        if (!(tagObj.getObject() instanceof ASN1TaggedObject)) {
            throw new IllegalArgumentException("bad tagObj");
        }
        final ASN1TaggedObject obj = (ASN1TaggedObject) tagObj.getObject();
        return new GeneralName(obj);
    }

    public DERIA5String getRfc822Name() {
        return rfc822Name;
    }

    /**
     * Choice number 0 to 8 telling which getter holds the value.
     */
    public int getType() {
        return tag;
    }

    public DERIA5String getURI() {
        return uri;
    }
}
