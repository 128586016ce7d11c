/*
 * Stores a year, month and day as an immutable value with plain getters.
 */
package com.zalberio.midev.type;

import java.io.Serializable;

/**
 * A calendar date: year, month (1-12) and day of the month.
 */
public final class MIDate implements Serializable
{
    private final int m_year;
    private final int m_month;
    private final int m_day;

    /**
     * The values are stored as given, with no range check, so a month of 13 or a day of 0 is
     * accepted.
     */
    public MIDate(final int year, final int month, final int day)
    {
        m_year = year;
        m_month = month;
        m_day = day;
    }

    public int getYear()
    {
        return m_year;
    }

    public int getMonth()
    {
        return m_month;
    }

    public int getDay()
    {
        return m_day;
    }
}
