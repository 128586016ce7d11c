package com.zalberio.midev.service.common.json.common;

import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Collection of convenience calendar utility methods.
 */
public final class CalendarUtils {

    /**
     * Static helpers only; the class is not meant to be instantiated.
     */
    private CalendarUtils() {

    }

    /**
     * Generates an {@link XMLGregorianCalendar} from an {@link MIDate} object.
     *
     * @param date the {@link MIDate} with which to generate the {@link XMLGregorianCalendar}
     * @return the {@link XMLGregorianCalendar} representing <b>date</b>
     */
    public static XMLGregorianCalendar getXmlGregorianCalendar(MIDate date) {

        // Dates pass no time parts, which selects the date-only path below; the result carries no
        // time zone.
        return getXmlGregorianCalendar(date.getYear(),
                date.getMonth(),
                date.getDay(),
                null,
                null,
                null,
                null);
    }

    /**
     * Generates an {@link XMLGregorianCalendar} from an {@link MIDateTime} object.
     *
     * @param dateTime the {@link MIDateTime} with which to generate the {@link XMLGregorianCalendar}
     * @return the {@link XMLGregorianCalendar} representing <b>dateTime</b>
     */
    public static XMLGregorianCalendar getXmlGregorianCalendar(MIDateTime dateTime) {

        return getXmlGregorianCalendar(dateTime.getYear(),
                dateTime.getMonth(),
                dateTime.getDay(),
                dateTime.getHour(),
                dateTime.getMinute(),
                dateTime.getSeconds(),
                dateTime.getTimeZoneOffset());
    }

    /**
     * Generates an {@link XMLGregorianCalendar} from an {@link MITime} object.
     *
     * @param time the {@link MITime} with which to generate the {@link XMLGregorianCalendar}
     * @return the {@link XMLGregorianCalendar} representing <b>time</b>
     */
    public static XMLGregorianCalendar getXmlGregorianCalendar(MITime time) {

        return getXmlGregorianCalendar(null,
                null,
                null,
                time.getHour(),
                time.getMinute(),
                time.getSeconds(),
                time.getTimeZoneOffset());
    }

    /**
     * Generates an {@link XMLGregorianCalendar} from date values passed through parameters.
     * @param year  the year
     * @param month the month
     * @param day the day
     * @param hour the hour
     * @param minute the minute
     * @param seconds the precise seconds
     * @param timezone the offset from UTC in minutes, or null when there is none
     * @return the {@link XMLGregorianCalendar} corresponding to the passed in parameters
     */
    private static XMLGregorianCalendar getXmlGregorianCalendar(Integer year,
                                                                Integer month,
                                                                Integer day,
                                                                Integer hour,
                                                                Integer minute,
                                                                Double seconds,
                                                                Integer timezone) {

        // The offset is in minutes, for example +08:00 is 480. Without an offset, the calendar's
        // zone is left undefined.
        int tz = timezone == null ? DatatypeConstants.FIELD_UNDEFINED : timezone;
        try {

            DatatypeFactory factory = DatatypeFactory.newInstance();

            XMLGregorianCalendar calendar;

            if (year == null) {

                // The time-only path is selected by year being null, so hour, minute and seconds
                // must all be set. Seconds are truncated here and the fraction is added
                // afterwards.
                calendar = factory.newXMLGregorianCalendarTime(hour, minute, seconds.intValue(), 0, tz);

            } else if (hour == null) {

                // Date-only calendars return early because seconds is null on this path, so the
                // fraction step below must not run.
                return factory.newXMLGregorianCalendarDate(year, month, day, DatatypeConstants.FIELD_UNDEFINED);

            } else {

                // Worked example: 28.4567 s becomes 28 s plus round(456.7) = 457 ms. For 59.9996
                // s, the result is 59 s plus 1000 ms, which rolls over into the next minute.
                calendar = factory.newXMLGregorianCalendar(year, month, day, hour, minute, seconds.intValue(), 0, tz);
            }

            // the fraction rounded to the millisecond, added so that a round-up to 1000 carries into the next second
            calendar.add(factory.newDuration(Math.round((seconds.doubleValue() - seconds.intValue()) * 1000d)));
            return calendar;

        } catch (DatatypeConfigurationException ex) {

            throw new RuntimeException(ex.getMessage());
        }
    }
}
