package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a set of ranges based on a static collection.
 */
public final class SimpleRangesBuilder implements IRangesBuilder {
    private final ITable m_table;
    private final String m_expression;
    private final List<Range> m_ranges;
    private RangesBuilderSupport m_rangesBuilderSupport;

    public SimpleRangesBuilder(final ITable table, final String expression, final List<Range> ranges){
        ArgumentValidator.assertNotNullReference("table", table);
        ArgumentValidator.assertNotNullReference("expression", expression);
        m_table = table;
        m_expression = expression;
        // A null list becomes empty. A non-null list is kept by reference, so later changes by the
        // caller are seen here.
        m_ranges = (ranges != null ? ranges : new ArrayList<Range>());
    }

    /**
     * copy constructor. creates a deep copy 
     */
    private SimpleRangesBuilder(final SimpleRangesBuilder toCopy) {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);
        m_table = toCopy.m_table;
        m_expression = toCopy.m_expression;
        m_ranges = new ArrayList<Range>(toCopy.m_ranges.size());
        for(final Range r: toCopy.m_ranges) {
            // cant assume that r is immutable as it is user code, so each range is copied
            m_ranges.add(r.getCopy());
        }
    }

    public IRangesBuilder getCopy() {
        return new SimpleRangesBuilder(this);
    }

    public List<IExpression> getResolvedExpressions() {
        if (m_rangesBuilderSupport == null) {
            // Built lazily on first call, so expression errors show up only here. It takes the
            // current list size as its range count, and that count must be at least 2.
            m_rangesBuilderSupport = new RangesBuilderSupport(m_ranges.size(), m_table, m_expression);
        }
        return Collections.singletonList(m_rangesBuilderSupport.getResolvedExpression());
    }

    public ITable getTable() {
        return m_table;
    }

    public String getExpression() {
        return m_expression;
    }

    public long getCount() {
        return m_ranges.size();
    }

    /**
     * Returns the live list, so changes made by callers change this builder.
     */
    public List<Range> compute() {
        // todo: could take a 'lazy' approach and populate ranges from table
        // but then would breakdown if user added a range
        return m_ranges;
    }

    /**
     * Fixed ranges have no custom bounds or ignored value, so these return null.
     */
    public IAttributeValue getCustomLowerBound() {
        return null;
    }

    public IAttributeValue getCustomUpperBound() {
        return null;
    }

    public IAttributeValue getIgnoredValue() {
        return null;
    }

    public void setIgnoredValue(IAttributeValue attributeValue) {
        //todo should an exception be thrown here?
    }

    public double getRoundBy() {
        //todo should an exception be thrown here?
        return 0;
    }

    public void setRoundBy(double val) {
        //todo should an exception be thrown here?
    }

    public void setAllowEmptyRanges(boolean b) {
        //todo should an exception be thrown here?
    }

    public boolean allowEmptyRanges() {
        //todo should an exception be thrown here?
        return true;
    }

    public void setNumRanges(int numRanges) {
    	// is ignored by this class as this is a 'static' list of ranges and the count is the size of the list
    }
    
    public int getNumRanges() {
        // for a simple ranges the number returned is the size of the list of ranges for the table and expression
        return m_ranges.size();
    }
}
