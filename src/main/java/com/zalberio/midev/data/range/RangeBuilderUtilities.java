/*
 * Static helpers for building ranges over table data: reading one attribute value from a cursor,
 * composing a filter that bounds an expression between optional limits, rounding numeric bounds,
 * checking bound order, and pruning ranges that no value falls into. buildWhereBoundedByExpression
 * checks bound types with validateDataType, builds each comparison through getTwoChildExpression,
 * and joins the parts with AND through buildTwoChildExpression. removeEmptyRanges uses
 * RangeUtilities.lookup to map each value to a range index. The cursor and the attribute iterator
 * passed in are disposed by the methods that consume them, including when an exception is thrown.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.BitSet;
import java.util.List;

final class RangeBuilderUtilities {
    
    private RangeBuilderUtilities() {
        
    }
    
    /**
     * Reads only the first feature and returns null when the cursor has no rows. The cursor is
     * disposed in the finally block, so the caller must not use it afterwards.
     */
    static IAttributeValue getFirstAttributeFromCursor(ICursor cursor, int index) {
        IAttributeValue attribute = null;
        try {
            if(cursor.hasNext()) {
                IFeature feature = cursor.next();
                attribute = new AllType();
                // The field at index of the first feature is loaded into a new AllType instead of
                // returning a value held by the feature.
                attribute.setFromFeature(feature, index, false);
            }
            return attribute;
        } finally {
            cursor.dispose();
        }
    }

    /**
     * Example: a numeric expression with lowerBound 10 and upperBound 20, both inclusive, and a
     * null ignoredValue gives (expression >= 10) AND (expression <= 20). A bound that is null or
     * holds a null value adds no condition.
     */
    static IExpression buildWhereBoundedByExpression(ITable table, IExpression expression, IAttributeValue lowerBound, IAttributeValue upperBound,
                                                     IAttributeValue ignoredValue, ExpressionResolver expressionResolver,
                                                     boolean bLowerBoundInclusive, boolean bUpperBoundInclusive)
    {   // Builds a condition that resembles:
        //      expression >(=) lowerBound AND expression <(=) upperBound
        //      AND expression != ignoredValue
        //      AND expression IS NOT NULL   (only for non-numeric expressions)
        // Parts whose value is null are left out.
        
        ArgumentValidator.assertNotNullReference("table", table);
        ArgumentValidator.assertNotNullReference("expression", expression);

        // Resolved first so that getValueType reports the resolved type and every comparison node
        // holds the resolved expression as its left child.
        expression = expressionResolver.resolve(expression);


        AttributeType dataType = expression.getValueType();
        // Types are checked before any node is built, so a bound of the wrong kind throws
        // DataAccessException instead of producing a mismatched comparison.
        validateDataType(lowerBound, upperBound, ignoredValue, dataType);

        String upperBoundStr;
        if(bUpperBoundInclusive) {
            upperBoundStr = "<=";
        }
        else {
            upperBoundStr = "<";
        }

        String lowerBoundStr;
        if(bLowerBoundInclusive) {
            lowerBoundStr = ">=";
        }
        else {
            lowerBoundStr = ">";
        }

        String ignoreStr = "!=";

        IExpression lowerValueExpression = getTwoChildExpression(expression, lowerBound, lowerBoundStr);
        IExpression upperValueExpression = getTwoChildExpression(expression, upperBound, upperBoundStr);
        IExpression ignoredValueExpression = getTwoChildExpression(expression, ignoredValue, ignoreStr);

        // Parts are chained left to right as ((lower AND upper) AND ignored). The first non-null
        // part starts the chain and null parts are skipped.
        IExpression retVal = lowerValueExpression;
        if (null != upperValueExpression) {
           retVal = retVal == null ? upperValueExpression : buildTwoChildExpression("AND", retVal, upperValueExpression);
        }
        if (null != ignoredValueExpression) {
           retVal = retVal == null ? ignoredValueExpression : buildTwoChildExpression("AND", retVal, ignoredValueExpression);
        }

        // For non-numeric types an IS NOT NULL node with the expression as its only child is
        // always appended, so the result is never null for those types.
        if (!dataType.isNumeric()){
            IExpression nullCheckExpression = ExpressionFactory.createIdentifierExpression("IS NOT NULL");
            nullCheckExpression.getChildren().add(expression);

            retVal = retVal == null ? nullCheckExpression : buildTwoChildExpression("AND", retVal, nullCheckExpression);

        }

        // Null is reached only for a numeric expression with no usable bound or ignored value;
        // otherwise the combined tree is resolved again before it is returned.
        if (null == retVal) {
            return null;
        } else {
            return expressionResolver.resolve(retVal);
        }
    }

    /**
     * Returning null for a null reference or a null-valued attribute is how the caller leaves that
     * condition out.
     */
    static IExpression getTwoChildExpression(IExpression expression, IAttributeValue value, String comparisonOperator) {
        IExpression retVal = null;
        if (null != value && !value.isNull()) {
            IExpression valueExpression = ExpressionFactory.createLiteralValueExpression(value);
            retVal = buildTwoChildExpression(comparisonOperator, expression, valueExpression);
        }
        return retVal;
    }

    /**
     * Null references and null-valued arguments are not checked. Types that are neither numeric
     * nor date are not checked either. Each failure throws DataAccessException naming the
     * offending value.
     */
    static void validateDataType(IAttributeValue lowerBound, IAttributeValue upperBound, IAttributeValue ignoredValue, AttributeType dataType) {
        if(dataType.isNumeric()) {
            if(lowerBound != null && !lowerBound.isNull() && !lowerBound.getDataType().isNumeric()) {
                throw new DataAccessException("Attribute type must be numeric to work with the numeric expression: " + lowerBound);
            }
            if(upperBound != null && !upperBound.isNull() && !upperBound.getDataType().isNumeric()) {
                throw new DataAccessException("Attribute type must be numeric to work with the numeric expression: " + upperBound);
            }
            if(ignoredValue != null && !ignoredValue.isNull() && !ignoredValue.getDataType().isNumeric()) {
                throw new DataAccessException("Attribute type must be numeric to work with the numeric expression: " + ignoredValue);
            }
        } else if(dataType.isDateType()) {
            if(lowerBound != null && !lowerBound.isNull() && !lowerBound.getDataType().isDateType()) {
                throw new DataAccessException("Attribute type must be of DATE type to work with the the DATE type expression: " + lowerBound);
            }
            if(upperBound != null && !upperBound.isNull() && !upperBound.getDataType().isDateType()) {
                throw new DataAccessException("Attribute type must be of DATE type to work with the the DATE type expression: " + upperBound);
            }
            if(ignoredValue != null && !ignoredValue.isNull() && !ignoredValue.getDataType().isDateType()) {
                throw new DataAccessException("Attribute type must be of DATE type to work with the the DATE type expression: " + ignoredValue);
            }
        }
    }

    /**
     * The operands are added in order, so for "<" the first child is the left operand. All
     * arguments must be non-null and exprString must not be empty.
     */
    static IExpression buildTwoChildExpression(final String exprString, final IExpression firstChild, final IExpression secondChild) {
        ArgumentValidator.assertNotNullReference("exprString", exprString);
        ArgumentValidator.assertNotEmptyString("exprString", exprString);
        ArgumentValidator.assertNotNullReference("first child", firstChild);
        ArgumentValidator.assertNotNullReference("second child", secondChild);
        final IExpression ex = ExpressionFactory.createIdentifierExpression(exprString);
        ex.getChildren().add(firstChild);
        ex.getChildren().add(secondChild);
        return ex;
    }

    /**
     * Non-numeric or null-valued input comes back as a plain copy. Numeric input is passed to
     * RoundOff.roundUp with roundTo and returned as a new AllType built from the rounded double.
     */
    static IAttributeValue roundCopyUp(IAttributeValue value, double roundTo) {
        if(value == null)
            return null;

        AttributeType dataType = value.getDataType();
        if( !(dataType.isNumeric()) || value.isNull())
            return value.getCopy();

        double roundedValue = RoundOff.roundUp(value.getDouble(), roundTo);
        return new AllType(roundedValue);
    }

    /**
     * This mirrors roundCopyUp but uses RoundOff.roundDown, with the same copy behaviour for
     * non-numeric or null-valued input.
     */
    static IAttributeValue roundCopyDown(IAttributeValue value, double roundTo) {
        if(value == null)
            return null;

        AttributeType dataType = value.getDataType();
        if( !(dataType.isNumeric()) || value.isNull())
            return value.getCopy();

        double roundedValue = RoundOff.roundDown(value.getDouble(), roundTo);
        return new AllType(roundedValue);
    }


    /**
     * This method will check the lower and upper bound and throw exception if lower bound greater than upper bound
     */
    static void validateBounds(IAttributeValue lowerBound, IAttributeValue upperBound) {
        // The check is skipped when either bound is missing or null-valued. Equal bounds are
        // accepted.
        if(lowerBound != null && upperBound != null && !lowerBound.isNull() && !upperBound.isNull()) {
            if(Compare.Compare(lowerBound, upperBound) == CompareResult.GREATER_THAN) {
                throw new DataAccessException("Range lower bound should be less than or equal to upper bound.");
            }

        }

    }

    /**
     * Returns true if any range was removed. values is disposed in finally, including on the early
     * return for a null or empty list.
     */
    static boolean removeEmptyRanges(List<Range> ranges, IAttributeIterator values) {
        boolean emptyRangesRemoved = false;

        try {
            if(ranges == null || ranges.isEmpty()) {
                return emptyRangesRemoved;
            }

            boolean removedEqualBoundsRange = false;
            // remove the ranges, except the last one, that have same lower and upper bounds
            for(int i = ranges.size() - 2; i >= 0; i--) {
                Range range = ranges.get(i);
                if(range == null) {
                    continue;
                }
                CompareResult result = Compare.Compare(range.getLowerBound(), range.getUpperBound());
                if(result == CompareResult.EQUAL) {
                    ranges.remove(i);
                    removedEqualBoundsRange = true;
                }
            }

            // Every bit starts set, meaning each range is assumed empty until a value lands in it.
            // The indices refer to the list after the equal-bounds pass.
            BitSet empty = new BitSet(ranges.size());
            empty.set(0, ranges.size());

            while(values.hasNext()) {
                IAttributeValue attribute = values.next();
                // lookup can throw InconvertableTypeException for a value that cannot be compared
                // with the bounds. A null entry in ranges never matches, so its bit stays set and
                // the entry is removed below.
                int index = RangeUtilities.lookup(ranges, attribute);
                if(index >= 0) {
                    empty.clear(index);
                }
            }

            // empty.length() is one past the highest set bit. Removing from high to low keeps the
            // lower pending indices valid.
            for(int i = empty.length() - 1; i >= 0; i--) {
                if(empty.get(i)) {
                    ranges.remove(i);
                }
            }

            // !empty.isEmpty() is true exactly when the second pass removed at least one range.
            emptyRangesRemoved = removedEqualBoundsRange || !empty.isEmpty();
        } finally {
            values.dispose();
        }

        return emptyRangesRemoved;
    }


}
