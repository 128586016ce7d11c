/*
 * Turns calendar dates into day counts and back using the Gregorian 400-, 100- and 4-year cycles,
 * with counting years that start in March. Date-times and times are expressed in seconds on top of
 * that day count. dateToDays gives -1 for a null date or a negative year, while daysToDate and
 * secondsToTime throw DataAccessException for values outside their range.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

/**
 * Converts dates, times and date-times to and from day and second counts.
 */
class DateUtilities
{
    private static final int BASEYEAR = 0;
    private static final int CORRECTIONS = 306; // shifts the day count origin from March 1 to January 1
    /**
     * 86400 seconds in a day.
     */
    private static final long SECONDS_PER_DAY = 24l*60l*60l;
    /**
     * Cumulative day offsets read in dateToDays at an index worked out from the month and the year
     * within a four-year block; the final 1461 stops the search loop in daysToDate.
     */
    private final static short [] CUMULATIVEDAYS =
    {
        0,      31,     61,     92,     122,    153,
        184,    214,    245,    275,    306,    337,
        365,    396,    426,    457,    487,    518,
        549,    579,    610,    640,    671,    702,
        730,    761,    791,    822,    852,    883,
        914,    944,    975,    1005,   1036,   1067,
        1095,   1126,   1156,   1187,   1217,   1248,
        1279,   1309,   1340,   1370,   1401,   1432,
        1461
    };

    private DateUtilities()
    {
        super();
    }

    static int dateToDays(final MIDate date)
    {
        int totaldays;
        int year;
        int month;
        int day;

        // A null date or a negative year gives -1 instead of a count.
        if (date == null || date.getYear() < 0)
        {
            totaldays = -1;
        }
        else
        {
            // January and February count as months 13 and 14 of the previous year, so any leap day
            // falls at the end of a counting year.
            if (date.getMonth() < 3)
            {
                month = date.getMonth() + 12;
                year = date.getYear() - BASEYEAR - 1;
            }
            else
            {
                month = date.getMonth();
                year = date.getYear() - BASEYEAR;
            }

            day = date.getDay();

            // 146097, 36524 and 1461 are the days in 400, 100 and 4 Gregorian years; each step
            // adds whole blocks and keeps the remainder.
            totaldays = year / 400 * 146097;
            year %= 400;
            totaldays += year / 100 * 36524;
            year %= 100;
            totaldays += (year / 4 * 1461);
            year %= 4;
            // For March in the first year of a four-year block, the index is (3 + 0 + 45) % 48 =
            // 0, so the offset is 0.
            int value = (month + year * 12 + 45) % 48;
            totaldays += CUMULATIVEDAYS[value] + day - 1;
            totaldays -= CORRECTIONS;
        }

        return totaldays;
    }

    static MIDate daysToDate(long totaldays)
    {
        int year;
        int month;
        int day;

        // Counts of zero or below throw, so the -1 from dateToDays cannot be turned back into a
        // date.
        if (totaldays <= 0)
        {
            throw new DataAccessException("Invalid date: totaldays " + totaldays);
        }
        else
        {
            totaldays += CORRECTIONS;
            year = BASEYEAR;
            year += (int) (totaldays / 146097 * 400);
            long remainingDays = totaldays % 146097;

            // Day 146096 is the last day of a 400-year block; dividing it by 36524 would give 400
            // years with a remainder of 0, which would read as March 1, so it is set to February
            // 29 directly.
            if (remainingDays == 146096)
            {
                month = 2;
                day = 29;
                year += 400;
            }
            else
            {
                year += (int) (remainingDays / 36524 * 100);
                remainingDays = remainingDays % 36524;
                year += (int) (remainingDays / 1461 * 4);
                remainingDays = remainingDays % 1461;
                int i;
                // Finds the largest i whose offset does not exceed the remaining days; i = 0 gives
                // March of the same year, and i = 10 gives (12 / 12) = one year later and month 1,
                // January.
                for (i = 0; remainingDays >= CUMULATIVEDAYS[i + 1]; i++);
                year += (i + 2) / 12;
                month = (i + 2) % 12 + 1;
                day = (int) (remainingDays - CUMULATIVEDAYS[i] + 1);
            }
        }

        return new MIDate(year, month, day);
    }

    static double dateTimeToSeconds(final MIDateTime dateTime)
    {
        final MIDate date = new MIDate(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
        final MITime time = new MITime(dateTime.getHour(), dateTime.getMinute(), dateTime.getSeconds());
        return dateToDays(date) * SECONDS_PER_DAY + hourMinuteSecondsToSeconds(time);
    }

    static double hourMinuteSecondsToSeconds(final MITime time)
    {
        return time.getSeconds() + time.getMinute() * 60 + time.getHour() * 60 * 60;
    }

    static MIDateTime secondsToDateTime(double sec)
    {
        sec = Math.round(sec);   // whole seconds, so that a rounded-up last second rolls over to the next day
        // The cast truncates toward zero, and the remainder left in sec is the seconds of that
        // day.
        final long ldays = (long) (sec / SECONDS_PER_DAY);

        sec -= ldays * SECONDS_PER_DAY;
        final MIDate date = daysToDate(ldays);
        final MITime time = secondsToTime(sec);
        return new MIDateTime(date, time);
    }

    static MITime secondsToTime(double sec)
    {
        MITime time = null;
        // Only [0, 86400) yields a time: a negative value returns null, and the cast drops any
        // fraction of a second before the value is turned into milliseconds.
        if (sec >= SECONDS_PER_DAY)
        {
            throw new DataAccessException("Invalid date: sec " + sec);
        }
        else
        {
            if (sec >= 0)
            {
                time = new MITime((long)sec * 1000);
            }
        }
        return time;
    }
}
