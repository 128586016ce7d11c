/*
 * Converts attribute values to and from plain doubles so that numeric, date, date-time and time
 * columns can be handled alike, and rounds them by a step. getHandler maps an AttributeType to one
 * of four shared, stateless handlers. Numeric types pass their double through, dates become day
 * counts, date-times become seconds and times become seconds of the day; the date and time work
 * goes to DateUtilities. Only the numeric handler rounds; the date and time handlers hand their
 * input back unchanged.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;

/**
 * Converts attribute values to and from doubles and rounds them.
 * 
 * One implementation exists for numeric, date, date-time and time values.
 */
abstract class AttributeHandler 
{
    /**
     * getHandler returns only these four instances and never creates a handler, so callers all
     * share them; none of them holds any state.
     */
    private static final AttributeHandler DOUBLE_INSTANCE = new DoubleAttributeValueHandler();
    private static final AttributeHandler DATE_INSTANCE = new DateAttributeValueHandler();
    private static final AttributeHandler DATE_TIME_INSTANCE = new DateTimeAttributeValueHandler();
    private static final AttributeHandler TIME_INSTANCE = new TimeAttributeValueHandler();
    
    /**
     * Get the value as a double.
     * 
     * @return the value as double.
     */
    public abstract double toDouble(IAttributeValue attributeValue);
    
    /**
     * Get the attribute value for the specified double.
     * 
     * @param value the double.
     * @return the IAttributeValue.
     */
    public abstract IAttributeValue fromDouble(double value);
    
    /**
     * Only the numeric handler rounds by roundBy; the date, date-time and time handlers return the
     * value they are given, whatever roundBy is.
     */
    public abstract double roundNearest(double value, double roundBy);
    
    public abstract IAttributeValue roundNearest(IAttributeValue attributeValue, double roundBy);

    /**
     * With a private constructor, only the nested handlers below can extend this class.
     */
    private AttributeHandler()
    {
        super();
    }
    
    /**
     * Any numeric type is caught here before the switch, so the switch only sees non-numeric
     * types; a type that is not DATE, DATE_TIME or TIME throws IllegalStateException without a
     * message.
     */
    public static AttributeHandler getHandler(AttributeType type)
    {
        if (type.isNumeric())
            return DOUBLE_INSTANCE;
        switch (type)
        {
        case DATE:
            return DATE_INSTANCE;
        case DATE_TIME:
            return DATE_TIME_INSTANCE;
        case TIME:
            return TIME_INSTANCE;
        default:
            throw new IllegalStateException();
        }
    }
    
    private static class DateAttributeValueHandler extends AttributeHandler
    {
        private DateAttributeValueHandler()
        {
            super();
        }
        
        @Override
        public double toDouble(IAttributeValue attributeValue)
        {
            // DateUtilities.dateToDays yields -1 for a null date or a negative year, and that -1
            // is returned as the double.
            return DateUtilities.dateToDays(attributeValue.getDate());
        }
        
        @Override
        public IAttributeValue fromDouble(double value)
        {
            // The double is first rounded to a whole day count; daysToDate throws
            // DataAccessException when that count is zero or below.
            return new AllType(DateUtilities.daysToDate(this.doubleToLong(value)));
        }

        @Override
        public double roundNearest(double value, double roundBy)
        {
            return value;
        }

        @Override
        public IAttributeValue roundNearest(IAttributeValue attributeValue, double roundBy)
        {
            return attributeValue;
        }
        
        private long doubleToLong(double value)
        {
            // Rounds half away from zero: 3.5 becomes 4.0 and is cast to 4, and -2.5 becomes -3.0
            // and is cast to -3; 0.0 takes the second branch, and -0.5 truncates to 0.
            return (long) (value > 0.0 ? value + 0.5 : value - 0.5);
        }
    }

    private static class DateTimeAttributeValueHandler extends AttributeHandler
    {
        private DateTimeAttributeValueHandler()
        {
            super();
        }
        
        @Override
        public double toDouble(IAttributeValue attributeValue)
        {
            // The result is the day count times 86400 plus the seconds of the day, so fractional
            // parts of a day come from the time fields.
            return DateUtilities.dateTimeToSeconds(attributeValue.getDateTime());
        }
        
        @Override
        public IAttributeValue fromDouble(double value)
        {
            return new AllType(DateUtilities.secondsToDateTime(value));
        }

        @Override
        public double roundNearest(double value, double roundBy)
        {
            return value;
        }

        @Override
        public IAttributeValue roundNearest(IAttributeValue attributeValue, double roundBy)
        {
            return attributeValue;
        }        
    }

    private static class TimeAttributeValueHandler extends AttributeHandler
    {
        private TimeAttributeValueHandler()
        {
            super();
        }
        
        @Override
        public double toDouble(IAttributeValue attributeValue)
        {
            return DateUtilities.hourMinuteSecondsToSeconds(attributeValue.getTime());
        }
        
        @Override
        public IAttributeValue fromDouble(double value)
        {
            // secondsToTime returns null for negative seconds and throws for a full day or more,
            // so only values in [0, 86400) give a time.
            return new AllType(DateUtilities.secondsToTime(value));
        }

        @Override
        public double roundNearest(double value, double roundBy)
        {
            return value;
        }

        @Override
        public IAttributeValue roundNearest(IAttributeValue attributeValue, double roundBy)
        {
            return attributeValue;
        }        
    }
    
    private static class DoubleAttributeValueHandler extends AttributeHandler
    {
        private DoubleAttributeValueHandler()
        {
            super();
        }

        @Override
        public double toDouble(IAttributeValue attributeValue)
        {
            return attributeValue.getDouble();
        }
        
        @Override
        public IAttributeValue fromDouble(double value)
        {
            return new AllType(value);
        }

        @Override
        public double roundNearest(double value, double roundBy)
        {
            return RoundOff.roundNearest(value, roundBy);
        }

        @Override
        public IAttributeValue roundNearest(IAttributeValue attributeValue, double roundBy)
        {
            // Reads the value as a double, rounds it with the overload above
            // (RoundOff.roundNearest) and returns a new AllType; the argument itself is not
            // changed here.
            return new AllType(this.roundNearest(attributeValue.getDouble(), roundBy));
        }
    }
}
