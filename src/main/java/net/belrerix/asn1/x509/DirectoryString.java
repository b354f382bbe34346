/*
 * Wraps one string value of an accepted ASN.1 string type and uses that value directly as its
 * encoding. The constructor records the value in str and also in the one typed field that matches
 * its class, rejecting any other string type. getInstance unwraps an explicitly tagged string, and
 * equals compares the DER encodings of the two wrapped values.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.BadEncodeException;
import net.belrerix.asn1.DERBMPString;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERPrintableString;
import net.belrerix.asn1.DERString;
import net.belrerix.asn1.DERT61String;
import net.belrerix.asn1.DERUTF8String;
import net.belrerix.asn1.DERUniversalString;

public class DirectoryString implements DEREncodable {
    /**
     * At most one of these typed fields is non-null, mirroring str.
     */
    DERPrintableString      printableString = null;
    DERUniversalString      universalString = null;
    DERUTF8String           utf8String = null;
    DERBMPString            bmpString = null;

    DERString str = null;

    DERT61String     teletexString = null;


    /**
     * Checks the types in order teletex, printable, universal, UTF-8, BMP; the first match wins,
     * and anything else throws.
     */
    public DirectoryString(DERString str) {
        this.str = str;

        if (str instanceof DERT61String) {
            teletexString = (DERT61String)str;
        }
        else if (str instanceof DERPrintableString) {
            printableString = (DERPrintableString)str;
        }
        else if (str instanceof DERUniversalString) {
            universalString = (DERUniversalString)str;
        }
        else if (str instanceof DERUTF8String) {
            utf8String = (DERUTF8String)str;
        }
        else if (str instanceof DERBMPString) {
            bmpString = (DERBMPString)str;
        }
        else {
            throw new IllegalArgumentException("bad String");
        }
    }

    
    /**
     * Writes both objects with DEROutputStream and compares the bytes; an exception during writing
     * yields false.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DirectoryString)) {
            return false;
        }

        DirectoryString other = (DirectoryString)o;

        ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
        ByteArrayOutputStream b2Out = new ByteArrayOutputStream();
        DEROutputStream d1Out = new DEROutputStream(b1Out);
        DEROutputStream d2Out = new DEROutputStream(b2Out);
        try {
            d1Out.writeObject(this);
            d2Out.writeObject(other);

            byte[] b1 = b1Out.toByteArray();
            byte[] b2 = b2Out.toByteArray();

            return Arrays.equals(b1, b2);

        }
        catch (Exception e) {
            return false;
        }
    }


    /**
     * There is no wrapping sequence: the held string is returned as the encoding.
     */
    public DERObject getDERObject() {
        return (DERObject)str;
    }


    public static DirectoryString getInstance(ASN1TaggedObject tagObj, boolean explicit) {
        // Both the caller's flag and the tag itself must be explicit; implicit tagging is refused
        // in either case.
        if (!explicit) {
            throw new IllegalArgumentException("object implicit - explicit expected.");
        }

        if (!tagObj.isExplicit()) {
            throw new IllegalArgumentException("object implicit - explicit expected.");
        }

        if (!(tagObj.getObject() instanceof DERString)) {
            throw new IllegalArgumentException("bad tagObj");
        }

        return new DirectoryString((DERString)tagObj.getObject());
    }

    
    /**
     * Passes any BadEncodeException from the wrapped string straight to the caller.
     */
    public String getString() throws BadEncodeException {
        return str.getString();
    }


    public DERString getStringObj() {
        return str;
    }
}
