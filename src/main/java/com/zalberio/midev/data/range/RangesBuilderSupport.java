/*
 * Holds the shared settings for building ranges over one table and one MISQL expression: the
 * number of ranges, a rounding factor, whether empty ranges are allowed, custom lower and upper
 * bounds, and an ignored value. The constructor parses and resolves the expression once, against
 * the table, its pseudocolumns and its primary key. It rejects any result type that is not
 * numeric, DATE, DATE_TIME or TIME. The bounds and the ignored value are held in typed holders
 * fixed to that result type, so later values must match it. getValues and executeQueries both
 * build the same bounded WHERE clause from these holders and search the table. getValues streams
 * the expression's values, while executeQueries returns the first row of caller-supplied
 * expressions.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IMultiFeatureCollection;
import com.zalberio.midev.feature.InconvertableTypeException;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.PrimaryKeyColumnResolver;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Not part of the public API.
 * Used internally by various classes to compute ranges from attribute data.
 */
final class RangesBuilderSupport implements Serializable{

    /**
     * Every search in this class runs against this table; the copy constructor shares it rather
     * than copying it.
     */
    private final ITable m_table;
    private final String m_expression;
    /**
     * Starts at 0 and is otherwise a power of ten chosen by setRoundBy.
     */
    private double m_roundOff;
    private boolean m_allowEmptyRanges;
    /**
     * Never below 2: both the constructor and setNumRanges enforce that minimum.
     */
    private int m_numRanges;

    /**
     * Each holder is fixed to m_columnType at construction, and all three feed the WHERE clause
     * built by getValues and executeQueries.
     */
    private final IAttributeValue m_customMin, m_customMax, m_ignoredValue;
    /**
     * Used for the main expression and reused by resolveExpression, so later expressions see the
     * same names.
     */
    private final ExpressionResolver m_resolver;
    private final AttributeType m_columnType;
    private final IExpression m_resolvedExpression;
    /**
     * Built lazily by getSelectList; the copy constructor leaves it null, so a copy builds its own
     * from its own expression.
     */
    private List<ColumnSpecification> m_selectList;


    /**
     * numRanges must be at least 2, and table and expression must be non-null; parse, resolve or
     * type failures are thrown from here.
     */
    RangesBuilderSupport(int numRanges, ITable table, String expression) {
        ArgumentValidator.assertNotOutOfRangeMinimum("numRanges", numRanges, 2);
        ArgumentValidator.assertNotNullReference("table", table);
        ArgumentValidator.assertNotNullReference("expression", expression);
        m_table = table;
        m_expression = expression;
        m_numRanges = numRanges;
        m_roundOff = 0;
        m_allowEmptyRanges = true;
        // The cast on m_table makes Arrays.asList produce a List<IResolver>, so the table sits in
        // one list with the pseudocolumn and primary-key resolvers, in that order.
        m_resolver = new ExpressionResolver(Arrays.asList((IResolver)m_table,
                    new PseudocolumnResolver(m_table.getMetadata().getAttributeDefinitions(),m_table.getMetadata().getPrimaryKeyMetadata()),
                    new PrimaryKeyColumnResolver(m_table.getMetadata().getPrimaryKeyMetadata())));
        m_resolvedExpression = m_resolver.resolve(MISqlParser.parseExpression(expression));
        m_columnType = m_resolvedExpression.getValueType();
        // The type check runs only after parsing and resolving succeed, because the type comes
        // from the resolved expression.
        assertNumericOrDate(m_columnType,"expression");
        // All three holders take the expression's type; for example, a DATE expression gives DATE
        // holders that reject numeric values.
        m_customMin = new StrongTypedAttributeValue(m_columnType);
        m_customMax = new StrongTypedAttributeValue(m_columnType);
        m_ignoredValue = new StrongTypedAttributeValue(m_columnType);
    }


    /**
     * The table and resolver are shared with the source, the expression is re-created through
     * ExpressionFactory.createCopy, and each holder is replaced by its getCopy result.
     */
    RangesBuilderSupport(RangesBuilderSupport rbs) {
        ArgumentValidator.assertNotNullReference("toCopy",rbs);
        m_numRanges = rbs.m_numRanges;
        m_allowEmptyRanges = rbs.m_allowEmptyRanges;
        m_roundOff = rbs.m_roundOff;
        m_table = rbs.m_table;
        m_expression = rbs.m_expression;
        m_customMin = rbs.m_customMin.getCopy();
        m_customMax = rbs.m_customMax.getCopy();
        m_ignoredValue = rbs.m_ignoredValue.getCopy();
        m_resolver = rbs.m_resolver;
        m_columnType = rbs.m_columnType;
        m_resolvedExpression = ExpressionFactory.createCopy(rbs.m_resolvedExpression);
    }

    int getNumRanges() {
        return m_numRanges;
    }
    
    void setNumRanges(final int numRanges) {
    	// Same minimum of 2 as the constructor.
    	ArgumentValidator.assertNotOutOfRangeMinimum("numRanges", numRanges, 2);
    	m_numRanges = numRanges;
    }

    double getRoundBy() {
        return m_roundOff;
    }

    /**
     * Keeps only the leading power of ten of the input. For example, 250 gives log10 of about 2.4,
     * floored to 2, so the result is 100. An input of 0.03 gives about -1.5, floored to -2, so the
     * result is 0.01. A negative input is clamped to 0: log10(0) is negative infinity and pow(10,
     * -infinity) is 0, so the stored factor becomes 0.
     */
    void setRoundBy(double val) {
        if(val < 0) {
            val = 0;
        }
        m_roundOff = Math.pow(10,Math.floor(Math.log10(val)));
    }

    void setAllowEmptyRanges(final boolean b) {
        m_allowEmptyRanges = b;
    }

    boolean allowEmptyRanges() {
        return m_allowEmptyRanges;
    }

    ITable getTable() {
        return m_table;
    }
    
    String getExpression(){
        return m_expression;
    }

    ExpressionResolver getResolver() {
        return m_resolver;
    }

    AttributeType getExpressionType() {
        return m_columnType;
    }

    IExpression getResolvedExpression() {
        return m_resolvedExpression;
    }

    /**
     * returns a select list containing a {@link ColumnSpecification} for {@link #getResolvedExpression()}
     */
    List<ColumnSpecification> getSelectList() {
        // Created on first use as an immutable one-column list over the resolved expression, then
        // reused by every later call.
        if (m_selectList == null) {
            m_selectList = Collections.singletonList(new ColumnSpecification(m_resolvedExpression));
        }
        return m_selectList;
    }

    IAttributeValue getCustomLowerBound() {
        return m_customMin;
    }

    IAttributeValue getCustomUpperBound() {
        return m_customMax;
    }

    IAttributeValue getIgnoredValue() {
        return m_ignoredValue;
    }

    void setIgnoredValue(final IAttributeValue attributeValue){
        // todo: add code here to 'magic descend' into containered attribute types
        m_ignoredValue.setValue(attributeValue,false);
    }

    boolean isColumnNumeric() {
        return m_columnType.isNumeric();
    }

    /**
     * 
     * @return iterator over the attribute values that would
     * be considered when calculating the ranges.  That is, the iterator
     * will return every non-null attribute value between 
     * customMin and customMax excluding the ignored value (if any).
     * @throws DataAccessException
     */
    IAttributeIterator getValues() {
        // Built from the current bounds and ignored value, so changes made to those holders before
        // this call narrow the rows returned.
        IExpression where = RangeBuilderUtilities.buildWhereBoundedByExpression(m_table,m_resolvedExpression,
                m_customMin,m_customMax,m_ignoredValue,m_resolver,true,true);
        MISqlSearch search = MISqlSearch.search(getSelectList(),where);
        // Index 0 is the one column that getSelectList holds.
        return new FeatureBasedAttributeIterator(m_table.search(search,null), 0);
    }

    boolean isColumnDate() {
        // Covers the same non-numeric types accepted by assertNumericOrDate, so for any
        // constructed instance at least one of isColumnNumeric or isColumnDate is true.
        return m_columnType == AttributeType.DATE || m_columnType == AttributeType.DATE_TIME ||
                m_columnType == AttributeType.TIME;
    }

    private static void assertNumericOrDate(final AttributeType type, final String attributeName) {
        if (!type.isNumeric() && type != AttributeType.DATE && type != AttributeType.DATE_TIME &&
                type != AttributeType.TIME) {
            // For example, a string column named "expression" fails with a message naming that
            // attribute and its type.
            throw new DataAccessException("Attribute type of " + attributeName + " must be numeric or AttributeType.DATE: " + type + ".");
        }
    }

    /**
     * executes a query against the db bounded by on the minimum and maximum values for the data set
     * @param expressions - the expressions to return in the query
     * @return  the first feature in the cursor returned by the db
     */
    IFeature executeQueries(final IExpression... expressions){
        // Uses the same bounded WHERE clause as getValues, so aggregates passed in here see
        // exactly the rows that getValues would iterate.
        IExpression where = RangeBuilderUtilities.buildWhereBoundedByExpression(m_table,m_resolvedExpression,
                m_customMin,m_customMax,m_ignoredValue,m_resolver,true,true);
        // One column per expression, in the order given; an empty argument list gives an empty
        // select list.
        List<ColumnSpecification> selectList = new ArrayList<ColumnSpecification>(expressions.length);
        for (IExpression expression : expressions) {
            ColumnSpecification columnSpecification = new ColumnSpecification(expression);
            selectList.add(columnSpecification);
        }
        MISqlSearch search = MISqlSearch.search(selectList,where);
        ICursor cursor = m_table.search(search);
        try{
            // Only the first row is read; the finally block disposes the cursor even when next
            // throws.
            return cursor.next();
        }
        finally {
            cursor.dispose();
        }
        
    }

    /**
     * parses and resolves an expression.
     * @param strExpression - the expression to resolve
     * @return the parsed and resolved expression
     */
    IExpression resolveExpression(final String strExpression) {
        // Uses the same resolver chain as the constructor, so column and pseudocolumn names
        // resolve the same way as in the main expression.
        return m_resolver.resolve(MISqlParser.parseExpression(strExpression));
    }


    /**
     * Strongly type attribute value to the types supported by an IExpression.
     */
    private static class StrongTypedAttributeValue implements IAttributeValue{
        /**
         * Untyped storage for the value; m_type decides which values may be put into it.
         */
        private final AllType m_val;
        /**
         * Fixed for the holder's lifetime and kept by getCopy.
         */
        private final AttributeType m_type;

        private StrongTypedAttributeValue(final AttributeType type) {
            this(new AllType(),type);
        }


        private StrongTypedAttributeValue(final AllType val, final AttributeType type) {
            m_val = val;
            m_type = type;
        }

        /**
         * A numeric holder accepts any numeric type. A date or time holder accepts only its own
         * exact type. For example, a FLOAT holder accepts INTEGER, but a DATE holder given
         * DATE_TIME throws.
         */
        private void validateNewType(final AttributeType type) {
            if(m_type.isNumeric()) {
                if(!type.isNumeric()) {
                    throw new InconvertableTypeException();
                }
            }
            else if(type != AttributeType.DATE && type != AttributeType.DATE_TIME && type != AttributeType.TIME){
                throw new InconvertableTypeException();
            }
            else if(m_type != type) {
                throw new InconvertableTypeException();
            }

        }

        public IAttributeValue getCopy() {
            return new StrongTypedAttributeValue(m_val.getCopy(),m_type);
        }


        public AttributeType getDataType() {
            return m_type;
        }

        public void setValue(IAttributeValue from, final boolean bDeepCopy) {
            // Validation comes first, so a mismatched type throws before anything is stored.
            validateNewType(from.getDataType());
            if(m_type != from.getDataType()) {
                // Only a FLOAT holder converts a differing numeric source, by parsing its string
                // form. For example, INTEGER 42 becomes "42", then 42.0f. For any other holder
                // type the source is passed through unchanged.
                if(m_type == AttributeType.FLOAT){
                    // convert a copy: the caller's value stays as it is
                    final AllType converted = new AllType();
                    converted.setFloat(Float.parseFloat(from.getString()));
                    from = converted;
                }
            }
            m_val.setValue(from,bDeepCopy);
        }

        public void setFromFeature(final IFeature feature, final int attributeIndex, boolean bDeepCopy) {
            // Reading through a temporary AllType routes feature data through setValue, so the
            // same type checks and FLOAT conversion apply.
            AllType attr = new AllType();
            attr.setFromFeature(feature,attributeIndex,bDeepCopy);
            this.setValue(attr,false);
        }

        public boolean isNull() {
            return m_val.isNull();
        }

        public boolean getBoolean() {
            return m_val.getBoolean();
        }

        public int getInt() {
            return m_val.getInt();
        }

        public short getShort() {
            return m_val.getShort();
        }

        public long getLong() {
            return m_val.getLong();
        }

        public float getFloat() {
            return m_val.getFloat();
        }

        public double getDouble() {
            return m_val.getDouble();
        }

        public String getString() {
            return m_val.getString();
        }

        public MIDate getDate() {
            return m_val.getDate();
        }

        public MIDateTime getDateTime() {
            return m_val.getDateTime();
        }

        public MITime getTime() {
            return m_val.getTime();
        }

        public MIDateTimeZone getDateTimeZone() {
            return m_val.getDateTimeZone();
        }

        public MITimespan getTimespan() {
            return m_val.getTimespan();
        }

        public IFeatureGeometry getFeatureGeometry() {
            return m_val.getFeatureGeometry();
        }

        public IStyle getStyle() {
            return m_val.getStyle();
        }

        public char getChar() {
            return m_val.getChar();
        }

        public byte getByte() {
            return m_val.getByte();
        }

        public byte[] getBinary() {
            return m_val.getBinary();
        }

        public IRasterDataset getRasterDataset() {
            return m_val.getRasterDataset();
        }

        public IFeature getFeature() {
            return m_val.getFeature();
        }

        public IFeatureCollection getFeatureCollection() {
            return m_val.getFeatureCollection();
        }

        public IMultiFeatureCollection getMultiFeatureCollection() {
            return m_val.getMultiFeatureCollection();
        }

        public void setNull() {
            // The only setter that skips validateNewType; this is how a bound or ignored value is
            // cleared.
            m_val.setNull();  // set to null
        }

        public void setBoolean(final boolean value) {
            // Throws for every holder, since a boolean fits neither numeric nor date types.
            throw new InconvertableTypeException();
        }

        public void setInt(final int value) {
            // Each numeric setter validates its own type first; for example, setInt on a TIME
            // holder throws before m_val changes.
            validateNewType(AttributeType.INTEGER);
            m_val.setInt(value);
        }

        public void setShort(final short value) {
            validateNewType(AttributeType.SHORT_INTEGER);
            m_val.setShort(value);
        }

        public void setLong(final long value) {
            validateNewType(AttributeType.LONG_INTEGER);
            m_val.setLong(value);
        }

        public void setFloat(final float value) {
            validateNewType(AttributeType.FLOAT);
            m_val.setFloat(value);
        }

        public void setDouble(final double value) {
            validateNewType(AttributeType.DOUBLE);
            m_val.setDouble(value);
        }

        public void setString(final String value) {
            // String, geometry, style and raster values are refused outright, whatever the
            // holder's type.
            throw new InconvertableTypeException();
        }

        public void setFeatureGeometry(final IFeatureGeometry value) {
            throw new InconvertableTypeException();
        }

        public void setStyle(final IStyle value) {
            throw new InconvertableTypeException();
        }

        public void setRasterDataset(final IRasterDataset value) {
            throw new InconvertableTypeException();
        }

        public void setDate(final MIDate value) {
            // Passes only on a DATE holder; a DATE_TIME or TIME holder throws.
            validateNewType(AttributeType.DATE);
            m_val.setDate(value);
        }

        public void setDateTime(final MIDateTime value) {
            validateNewType(AttributeType.DATE_TIME);
            m_val.setDateTime(value);
        }

        public void setDateTimeZone(final MIDateTimeZone value) {
            // Throws even on a DATE_TIME holder, because a zoned value is not among the accepted
            // types.
            throw new InconvertableTypeException();
        }

        public void setTime(final MITime value) {
            validateNewType(AttributeType.TIME);
            m_val.setTime(value);
        }

        public void setTimespan(final MITimespan value) {
            // Timespans are refused like the other non-range types below, whatever the holder's
            // type.
            throw new InconvertableTypeException();
        }

        public void setChar(final char value) {
            validateNewType(AttributeType.CHAR);
            m_val.setChar(value);
        }

        public void setByte(final byte value) {
            validateNewType(AttributeType.BYTE);
            m_val.setByte(value);
        }

        public void setBinary(final byte[] value) {
            throw new InconvertableTypeException();
        }

        public void setFeature(final IFeature value) {
            throw new InconvertableTypeException();
        }

        public void setFeatureCollection(final IFeatureCollection value) {
            throw new InconvertableTypeException();
        }

        public void setMultiFeatureCollection(final IMultiFeatureCollection value) {
            throw new InconvertableTypeException();
        }
    }
}
