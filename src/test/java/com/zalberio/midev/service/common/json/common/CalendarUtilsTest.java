/*
 * Checks that CalendarUtils.getXmlGregorianCalendar turns parsed dates, MITime and MIDateTime
 * values into XML calendars. Their toXMLFormat text keeps the zone when the input has one, omits
 * it otherwise, and always shows three fraction digits.
 */
package com.zalberio.midev.service.common.json.common;

import static org.junit.Assert.assertEquals;

import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.xml.XmlConvert;

import org.junit.Test;

public class CalendarUtilsTest
{
    @Test
    public void convertsDatesTimesAndDateTimes()
    {
        assertEquals("2017-01-17", CalendarUtils.getXmlGregorianCalendar(XmlConvert.parseDate("2017-01-17")).toXMLFormat());
        // The fraction .25 is written as .250, milliseconds in three digits.
        assertEquals("10:33:28.250+08:00", CalendarUtils.getXmlGregorianCalendar(
                MITime.fromISO8601FormattedString("10:33:28.25+08:00")).toXMLFormat());
        // An input without a zone gives output without one, and a missing fraction becomes .000.
        assertEquals("10:33:28.000", CalendarUtils.getXmlGregorianCalendar(
                MITime.fromISO8601FormattedString("10:33:28")).toXMLFormat());
        assertEquals("2017-01-17T15:13:28.123-05:30", CalendarUtils.getXmlGregorianCalendar(
                MIDateTime.fromISO8601FormattedString("2017-01-17T15:13:28.123-05:30")).toXMLFormat());
        assertEquals("2017-01-17T15:13:28.000", CalendarUtils.getXmlGregorianCalendar(
                MIDateTime.fromISO8601FormattedString("2017-01-17T15:13:28")).toXMLFormat());
        // a fraction rounded up to 1000 milliseconds carries into the next second
        assertEquals("07:08:10.000+01:00", CalendarUtils.getXmlGregorianCalendar(
                MITime.fromISO8601FormattedString("07:08:09.9996+01:00")).toXMLFormat());
        // Rounding 59.9999 seconds to 1000 ms carries through seconds, minutes, hours, day, month
        // and year, ending at 2000-01-01T00:00:00.000Z.
        assertEquals("2000-01-01T00:00:00.000Z", CalendarUtils.getXmlGregorianCalendar(
                MIDateTime.fromISO8601FormattedString("1999-12-31T23:59:59.9999Z")).toXMLFormat());
    }
}
