package com.zalberio.midev.type;

import java.io.Serializable;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

/**
 * A date and a time of day, to the fraction of a second, with the offset from UTC that it was given with, if any.
 */
public final class MIDateTime implements Serializable
{
    private final MIDate m_date;
    private final MITime m_time;

    public MIDateTime(final MIDate date, final MITime time)
    {
        m_date = date;
        m_time = time;
    }

    /**
     * Parses an ISO 8601 date-time such as "2017-01-17T15:13:28.000+08:00"; the offset is optional.
     */
    public static MIDateTime fromISO8601FormattedString(final String dateTime)
    {
        // ISO_DATE_TIME accepts a local date-time or one with an offset, and throws
        // DateTimeParseException on anything else. Without an offset, the offset stays null.
        final TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parse(dateTime);
        // Seconds and offset come from MITime's helpers so both parsers read them alike. For
        // example, "...28.000+08:00" gives 28.0 seconds and offset 480.
        return new MIDateTime(new MIDate(parsed.get(ChronoField.YEAR), parsed.get(ChronoField.MONTH_OF_YEAR),
                parsed.get(ChronoField.DAY_OF_MONTH)),
                new MITime(parsed.get(ChronoField.HOUR_OF_DAY), parsed.get(ChronoField.MINUTE_OF_HOUR),
                        MITime.seconds(parsed), MITime.offsetMinutes(parsed)));
    }

    public int getYear()
    {
        return m_date.getYear();
    }

    public int getMonth()
    {
        return m_date.getMonth();
    }

    public int getDay()
    {
        return m_date.getDay();
    }

    public int getHour()
    {
        return m_time.getHour();
    }

    public int getMinute()
    {
        return m_time.getMinute();
    }

    /**
     * This is boxed from a primitive double, so it is never null, unlike the offset.
     */
    public Double getSeconds()
    {
        return m_time.getSeconds();
    }

    /**
     * @return the offset from UTC in minutes, or null when the date-time was given without one
     */
    public Integer getTimeZoneOffset()
    {
        return m_time.getTimeZoneOffset();
    }
}
