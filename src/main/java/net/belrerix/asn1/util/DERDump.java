package net.belrerix.asn1.util;

import net.belrerix.asn1.ASN1Exception;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;

/**
 * change the input ASN.1 object to a String
 */
public class DERDump extends ASN1Dump {
    /**
     * dump the input object to a string.
     * @param obj the input object
     * @return The formatted string.
     * @throws net.belrerix.asn1.ASN1Exception
     */
    public static String dumpAsString(DEREncodable obj) throws ASN1Exception {
        // Starts with an empty indent prefix, so the top-level object prints flush left.
        // getDERObject() turns any encodable into its DER form before dumping.
        return ASN1Dump._dumpAsString("", obj.getDERObject());
    }
    
    /**
     * dump the input object to a string.
     * @param obj the input object
     * @return The formatted string.
     * @throws net.belrerix.asn1.ASN1Exception
     */
    public static String dumpAsString(DERObject obj) throws ASN1Exception {
        return ASN1Dump._dumpAsString("", obj);
    }
}
