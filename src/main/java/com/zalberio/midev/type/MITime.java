package com.zalberio.midev.type;

import java.io.Serializable;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

/**
 * A time of day, to the fraction of a second, with the offset from UTC that it was given with, if any.
 */
public final class MITime implements Serializable
{
    private final int m_hour;
    private final int m_minute;
    private final double m_seconds;
    private final Integer m_offsetMinutes;

    public MITime(final int hour, final int minute, final double seconds, final Integer offsetMinutes)
    {
        m_hour = hour;
        m_minute = minute;
        m_seconds = seconds;
        m_offsetMinutes = offsetMinutes;
    }

    /**
     * Parses an ISO 8601 time such as "10:33:28.250+08:00"; the offset is optional.
     */
    public static MITime fromISO8601FormattedString(final String time)
    {
        // ISO_TIME throws DateTimeParseException on bad input. If the seconds are left out, as in
        // "10:33", the resolved seconds are 0.
        final TemporalAccessor parsed = DateTimeFormatter.ISO_TIME.parse(time);
        return new MITime(parsed.get(ChronoField.HOUR_OF_DAY), parsed.get(ChronoField.MINUTE_OF_HOUR),
                seconds(parsed), offsetMinutes(parsed));
    }

    static double seconds(final TemporalAccessor parsed)
    {
        // The nanoseconds are divided by the double 1e9, so the fraction survives. For example,
        // "28.250" gives 28 + 250000000 / 1e9 = 28.25.
        return parsed.get(ChronoField.SECOND_OF_MINUTE) + parsed.get(ChronoField.NANO_OF_SECOND) / 1e9;
    }

    static Integer offsetMinutes(final TemporalAccessor parsed)
    {
        // Integer division by 60 truncates toward zero: +08:00 gives 28800 / 60 = 480, and -00:30
        // gives -30. With no offset in the text, the field is unsupported and the result is null.
        return parsed.isSupported(ChronoField.OFFSET_SECONDS) ? parsed.get(ChronoField.OFFSET_SECONDS) / 60 : null;
    }

    public int getHour()
    {
        return m_hour;
    }

    public int getMinute()
    {
        return m_minute;
    }

    /**
     * This is boxed from the primitive field, so it is never null.
     */
    public Double getSeconds()
    {
        return m_seconds;
    }

    /**
     * @return the offset from UTC in minutes, or null when the time was given without one
     */
    public Integer getTimeZoneOffset()
    {
        return m_offsetMinutes;
    }
}
