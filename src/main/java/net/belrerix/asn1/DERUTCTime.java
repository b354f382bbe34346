package net.belrerix.asn1;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * UTCTime: YYMMDDhhmm[ss] then Z or a +hhmm/-hhmm offset. Two-digit years from 50 on are
 * 19YY, the others 20YY (RFC 5280 4.1.2.5.1).
 */
public class DERUTCTime extends DERObject implements DERString {
    ASN1OctetString octs;

    /**
     * basic constructor - the time in UTC as YYMMDDhhmmssZ.
     */
    public DERUTCTime(Date time) {
        SimpleDateFormat dateF = new SimpleDateFormat("yyMMddHHmmss'Z'");
        dateF.setTimeZone(new SimpleTimeZone(0, "Z"));

        this.octs = new DEROctetString(ascii(dateF.format(time)));
    }

    /**
     * basic constructor - the contents octets.
     */
    DERUTCTime(byte[] time) {
        this.octs = new DEROctetString(time);
    }

    /**
     * basic constructor - the octets of a time read in constructed form.
     */
    DERUTCTime(ASN1OctetString octs) {
        if (octs == null) {
            throw new IllegalArgumentException("null ASN1OctetString");
        }
        this.octs = octs;
    }

    static byte[] ascii(String s) {
        byte[] bytes = new byte[s.length()];

        for (int i = 0; i != bytes.length; i++) {
            bytes[i] = (byte) s.charAt(i);
        }

        return bytes;
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeStringObject(DERTags.UTC_TIME, octs);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DERUTCTime)) {
            return false;
        }

        return Arrays.equals(octs.getOctets(), ((DERUTCTime) o).octs.getOctets());
    }

    public int hashCode() {
        return Arrays.hashCode(octs.getOctets());
    }

    /**
     * @return the time as written, such as "240131120000Z".
     */
    public String getString() {
        byte[] bytes = octs.getOctets();
        char[] chs = new char[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            chs[i] = (char) (bytes[i] & 0xff);
        }

        return new String(chs);
    }

    /**
     * @return the time written.
     * @exception IllegalArgumentException if the contents are no UTCTime.
     */
    public Date getDate() {
        return DERGeneralizedTime.parse(getString(), true);
    }
}
