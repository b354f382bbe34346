package net.belrerix.asn1;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * GeneralizedTime: YYYYMMDDhh[mm[ss]] with an optional fraction of the last unit, then Z, a
 * +hh[mm]/-hh[mm] offset, or nothing for local time.
 */
public class DERGeneralizedTime extends DERObject implements DERString {
    ASN1OctetString octs;

    /**
     * basic constructor - the time in UTC as YYYYMMDDhhmmss[.fff]Z, the fraction only when the
     * milliseconds are not zero, without trailing zeros (X.690 11.7).
     */
    public DERGeneralizedTime(Date time) {
        SimpleDateFormat dateF = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
        dateF.setTimeZone(new SimpleTimeZone(0, "Z"));

        String s = dateF.format(time);
        int end = s.length();
        while (s.charAt(end - 1) == '0') {
            end--;
        }
        if (s.charAt(end - 1) == '.') {
            end--;
        }

        this.octs = new DEROctetString(DERUTCTime.ascii(s.substring(0, end) + "Z"));
    }

    /**
     * basic constructor - the contents octets.
     */
    DERGeneralizedTime(byte[] time) {
        this.octs = new DEROctetString(time);
    }

    /**
     * basic constructor - the octets of a time read in constructed form.
     */
    DERGeneralizedTime(ASN1OctetString octs) {
        if (octs == null) {
            throw new IllegalArgumentException("null ASN1OctetString");
        }
        this.octs = octs;
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeStringObject(DERTags.GENERALIZED_TIME, octs);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DERGeneralizedTime)) {
            return false;
        }

        return Arrays.equals(octs.getOctets(), ((DERGeneralizedTime) o).octs.getOctets());
    }

    public int hashCode() {
        return Arrays.hashCode(octs.getOctets());
    }

    /**
     * @return the time as written, such as "20240131120000Z".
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
     * @return the time in UTC, to the second, in the form "yyyyMMddHHmmssz" reads: such as
     *         "20240131120000GMT+00:00".
     * @exception IllegalArgumentException if the contents are no GeneralizedTime.
     */
    public String getTime() {
        SimpleDateFormat dateF = new SimpleDateFormat("yyyyMMddHHmmss'GMT+00:00'");
        dateF.setTimeZone(new SimpleTimeZone(0, "Z"));

        return dateF.format(getDate());
    }

    /**
     * @return the time written; a time without zone is local time.
     * @exception IllegalArgumentException if the contents are no GeneralizedTime.
     */
    public Date getDate() {
        return parse(getString(), false);
    }

    /**
     * Reads a UTCTime (utc true) or GeneralizedTime string.
     */
    static Date parse(String s, boolean utc) {
        int[] pos = new int[1];
        int year;

        if (utc) {
            year = digits(s, pos, 2);
            year += (year >= 50) ? 1900 : 2000;
        } else {
            year = digits(s, pos, 4);
        }

        int month = digits(s, pos, 2);
        int day = digits(s, pos, 2);
        int hour = digits(s, pos, 2);
        int minute = 0;
        int second = 0;
        long unit = 3600000L; // length of the last unit read, for a fraction
        long fraction = 0;

        if (utc || isDigit(s, pos[0])) {
            minute = digits(s, pos, 2);
            unit = 60000L;
            if (isDigit(s, pos[0])) {
                second = digits(s, pos, 2);
                unit = 1000L;
            }
        }

        if (!utc && pos[0] < s.length() && (s.charAt(pos[0]) == '.' || s.charAt(pos[0]) == ',')) {
            pos[0]++;
            int start = pos[0];
            double f = 0;
            double scale = 0.1;

            while (isDigit(s, pos[0])) {
                f += (s.charAt(pos[0]++) - '0') * scale;
                scale /= 10;
            }
            if (pos[0] == start) {
                throw new IllegalArgumentException("bad time: " + s);
            }
            fraction = (long) (f * unit);
        }

        TimeZone zone;
        if (pos[0] == s.length()) {
            if (utc) {
                throw new IllegalArgumentException("bad time: " + s);
            }
            zone = TimeZone.getDefault();
        } else if (s.charAt(pos[0]) == 'Z' && pos[0] + 1 == s.length()) {
            zone = new SimpleTimeZone(0, "Z");
        } else if (s.charAt(pos[0]) == '+' || s.charAt(pos[0]) == '-') {
            int sign = (s.charAt(pos[0]++) == '-') ? -1 : 1;
            int offset = digits(s, pos, 2) * 60;

            if (utc || pos[0] < s.length()) {
                offset += digits(s, pos, 2);
            }
            if (pos[0] != s.length()) {
                throw new IllegalArgumentException("bad time: " + s);
            }
            zone = new SimpleTimeZone(sign * offset * 60000, "offset");
        } else {
            throw new IllegalArgumentException("bad time: " + s);
        }

        Calendar cal = new GregorianCalendar(zone);
        cal.setLenient(false);
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);

        try {
            return new Date(cal.getTimeInMillis() + fraction);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("bad time: " + s);
        }
    }

    private static boolean isDigit(String s, int i) {
        return i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9';
    }

    private static int digits(String s, int[] pos, int n) {
        int value = 0;

        for (int i = 0; i < n; i++) {
            if (!isDigit(s, pos[0])) {
                throw new IllegalArgumentException("bad time: " + s);
            }
            value = value * 10 + (s.charAt(pos[0]++) - '0');
        }

        return value;
    }
}
