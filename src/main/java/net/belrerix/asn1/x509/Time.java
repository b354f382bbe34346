package net.belrerix.asn1.x509;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERGeneralizedTime;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERUTCTime;

/**
 * A point in time held as a UTCTime or a GeneralizedTime.
 * <pre>
 * Time ::= CHOICE {
 *      utcTime        UTCTime,
 *      generalTime    GeneralizedTime }
 * </pre>
 */
public class Time implements DEREncodable {

    /**
     * A DERUTCTime or a DERGeneralizedTime.
     */
    DERObject time;

    public Time(DERUTCTime time) {
        this.time = time;
    }

    public Time(DERGeneralizedTime time) {
        this.time = time;
    }

    /**
     * As RFC 5280 asks: years 1950 to 2049 (in GMT) become a UTCTime, other years a
     * GeneralizedTime.
     */
    public Time(Date date) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        if (year >= 1950 && year < 2050) {
            this.time = new DERUTCTime(date);
        } else {
            this.time = new DERGeneralizedTime(date);
        }
    }

    public DERObject getDERObject() {
        return time;
    }

    /**
     * A time string that cannot be read throws IllegalArgumentException.
     */
    public Date getDate() {
        if (time instanceof DERUTCTime) {
            return ((DERUTCTime) time).getDate();
        }
        return ((DERGeneralizedTime) time).getDate();
    }

    /**
     * Wraps a DERUTCTime or DERGeneralizedTime, returns a Time as it is, and gives null for
     * anything else.
     */
    static Time toTime(DEREncodable obj) {
        if (obj instanceof Time) {
            return (Time) obj;
        }
        if (obj instanceof DERUTCTime) {
            return new Time((DERUTCTime) obj);
        }
        if (obj instanceof DERGeneralizedTime) {
            return new Time((DERGeneralizedTime) obj);
        }
        return null;
    }
}
