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
        assertEquals("10:33:28.250+08:00", CalendarUtils.getXmlGregorianCalendar(
                MITime.fromISO8601FormattedString("10:33:28.25+08:00")).toXMLFormat());
        assertEquals("10:33:28.000", CalendarUtils.getXmlGregorianCalendar(
                MITime.fromISO8601FormattedString("10:33:28")).toXMLFormat());
        assertEquals("2017-01-17T15:13:28.123-05:30", CalendarUtils.getXmlGregorianCalendar(
                MIDateTime.fromISO8601FormattedString("2017-01-17T15:13:28.123-05:30")).toXMLFormat());
        assertEquals("2017-01-17T15:13:28.000", CalendarUtils.getXmlGregorianCalendar(
                MIDateTime.fromISO8601FormattedString("2017-01-17T15:13:28")).toXMLFormat());
    }
}
