package com.zalberio.midev.xml;

import com.zalberio.midev.type.MIDate;

import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

/**
 * Conversions from the lexical forms of XML Schema's types.
 */
public final class XmlConvert
{
    private XmlConvert()
    {
    }

    /**
     * Parses an xs:date such as "2017-01-17" (an offset may follow, and is not kept).
     */
    public static MIDate parseDate(final String date)
    {
        // ISO_DATE also accepts an offset such as "2017-01-17+08:00". The offset is parsed but
        // dropped. A malformed date throws DateTimeParseException.
        final TemporalAccessor parsed = DateTimeFormatter.ISO_DATE.parse(date);
        return new MIDate(parsed.get(ChronoField.YEAR), parsed.get(ChronoField.MONTH_OF_YEAR),
                parsed.get(ChronoField.DAY_OF_MONTH));
    }
}
