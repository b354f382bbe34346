package net.belrerix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Writes objects in BER: constructed BER types keep their indefinite lengths and parts, and
 * booleans and bit strings their octets as stored.
 */
public class ASN1OutputStream extends DEROutputStream {

    public ASN1OutputStream(OutputStream os) {
        super(os);
    }

    DEROutputStream newStream(ByteArrayOutputStream bOut) {
        return new ASN1OutputStream(bOut);
    }

    /**
     * @return the BER encoding of obj, or null if it cannot be encoded.
     */
    public static byte[] BEREncode(DEREncodable obj) {
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            ASN1OutputStream aOut = new ASN1OutputStream(bOut);

            aOut.writeObject(obj);
            aOut.close();

            return bOut.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
