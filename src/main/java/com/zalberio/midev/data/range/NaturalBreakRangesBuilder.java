package com.zalberio.midev.data.range;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTable;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Builds ranges by starting from equal-count ranges and then moving the shared endpoint between
 * neighbouring bins whenever that lowers the summed STDDEV times COUNT of the two bins. Candidate
 * endpoints come only from data values, rounded to roundBy.
 */
public final class NaturalBreakRangesBuilder implements IRangesBuilder {
	
    private static final IExpression[] EMPTY_EXPRESSION_ARRAY = new IExpression[0];
	private final RangesBuilderSupport m_rangesBuilderSupport;
	private final AttributeHandler m_handler;
	/**
	 * Built on first use by setupValuesTable and then reused for the life of this builder. Bounds
	 * or ignored values set later do not rebuild it.
	 */
	private ITable m_valuesTable = null;

	// minimum value of the expression passed to the constructor resolved against the table passed to the constructor
	private final IExpression m_minExpression;
	// maximum value of the expression passed to the constructor resolved against the table passed to the constructor
	private final IExpression m_maxExpression;

	// number of records in the table passed to the constructor which are supported by the expression passed to the
	// constructor
	private final IExpression m_countExpression;
	/**
	 * These four start as null, even in a copy, and are set together with m_valuesTable by
	 * setupValuesTable. They resolve only against that table.
	 */
	private IExpression m_stdDevExpression;
	private IExpression m_valuesTableResolvedExpression;
	private ExpressionResolver m_valuesTableResolver;
	private IExpression m_valuesCountExpression;

	/**
	 * Create a <code>NaturalBreakRangesBuilder</code> for the property <i>expression</i> from the <b>ITable</b>
	 * <i>table</i>.
	 */
	public NaturalBreakRangesBuilder(ITable table, String expression, int numRanges) {
		ArgumentValidator.assertNotNullReference("table", table);
		ArgumentValidator.assertNotNullReference("expression", expression);
		// numRanges must be strictly greater than 0.
		ArgumentValidator.assertNotOutOfRangeStrictMinimum("numRanges", numRanges, 0.0);
		m_rangesBuilderSupport = new RangesBuilderSupport(numRanges, table, expression);
		m_handler = AttributeHandler.getHandler(m_rangesBuilderSupport.getExpressionType());
		// The aggregates are resolved once here. compute runs copies of them and getCount runs
		// m_countExpression itself.
		m_minExpression = m_rangesBuilderSupport.resolveExpression("MIN(" + expression + ")");
		m_maxExpression = m_rangesBuilderSupport.resolveExpression("MAX(" + expression + ")");
		m_countExpression = m_rangesBuilderSupport.resolveExpression("COUNT(" + expression + ")");
	}

	/**
	 * Create a copy of a <code>NaturalBreakRangesBuilder</code>.
	 */
	private NaturalBreakRangesBuilder(NaturalBreakRangesBuilder toCopy) {
		ArgumentValidator.assertNotNullReference("toCopy", toCopy);
		m_rangesBuilderSupport = new RangesBuilderSupport(toCopy.m_rangesBuilderSupport);
		m_handler = toCopy.m_handler;
		m_minExpression = ExpressionFactory.createCopy(toCopy.m_minExpression);
		m_maxExpression = ExpressionFactory.createCopy(toCopy.m_maxExpression);
		m_countExpression = ExpressionFactory.createCopy(toCopy.m_countExpression);
	}

	public IRangesBuilder getCopy() {
		return new NaturalBreakRangesBuilder(this);
	}

    public List<IExpression> getResolvedExpressions() {
        return Collections.singletonList(m_rangesBuilderSupport.getResolvedExpression());
    }

	/**
	 * Returns a reference to the current table.
	 *
	 * @return the table that is used by this builder.
	 * @see com.zalberio.midev.data.ITable
	 */
	public ITable getTable() {
		return m_rangesBuilderSupport.getTable();
	}

	/**
	 * Returns the expression upon which ranges will be computed.
	 *
	 * @return the expression upon which ranges will be computed
	 */
	public String getExpression() {
		return m_rangesBuilderSupport.getExpression();
	}

	/**
	 * get the lower bound property. Attributes representing values less than this value will be ignored.
	 *
	 * @return the lower bound for this range
	 * @see com.zalberio.midev.feature.impl.AllType
	 */
	public IAttributeValue getCustomLowerBound() {
		return m_rangesBuilderSupport.getCustomLowerBound();
	}

	/**
	 * get the upper bound property. Attributes representing values greater than this value will be ignored.
	 *
	 * @return the upper bound for this range
	 * @see com.zalberio.midev.feature.impl.AllType
	 */
	public IAttributeValue getCustomUpperBound() {
		return m_rangesBuilderSupport.getCustomUpperBound();
	}

	public IAttributeValue getIgnoredValue() {
		return m_rangesBuilderSupport.getIgnoredValue();
	}

	public void setIgnoredValue(IAttributeValue attributeValue) {
		m_rangesBuilderSupport.setIgnoredValue(attributeValue);
	}

	public double getRoundBy() {
		return m_rangesBuilderSupport.getRoundBy();
	}

	public void setRoundBy(double value) {
		m_rangesBuilderSupport.setRoundBy(value);
	}
	public void setAllowEmptyRanges(boolean allowEmptyRanges) {
		m_rangesBuilderSupport.setAllowEmptyRanges(allowEmptyRanges);
	}

	public boolean allowEmptyRanges() {
		return m_rangesBuilderSupport.allowEmptyRanges();
	}

	/**
	 * @see IRangesBuilder#setNumRanges(int)
	 */
	public void setNumRanges(int numRanges) {
		m_rangesBuilderSupport.setNumRanges(numRanges);
	}

	/**
	 * @see IRangesBuilder#getNumRanges()
	 */
	public int getNumRanges() {
		return m_rangesBuilderSupport.getNumRanges();
	}

    /**
     * Compute the number of records in the table which are supported by the expression passed to the constructor.
     * @return the number of records in the table which are supported by the expression passed to the constructor
     */
    public long getCount() {
        IFeature feature =  m_rangesBuilderSupport.executeQueries(m_countExpression);
        // A null COUNT is reported as 0.
        return feature.isNull(0) ? 0 : feature.getLong(0);
    }

	/**
	 * Return the the set of intervals which comprise a map visualisation theme.
	 *
	 * @return a list of <code>Range</code> objects which define the theme
	 * @see Range
	 */
	public List<Range> compute() {
		int numRanges = m_rangesBuilderSupport.getNumRanges();
		double roundBy = m_rangesBuilderSupport.getRoundBy();
		IAttributeValue lowerBound = m_rangesBuilderSupport.getCustomLowerBound();
		IAttributeValue upperBound = m_rangesBuilderSupport.getCustomUpperBound();
		RangeBuilderUtilities.validateBounds(lowerBound, upperBound);

		List<IExpression> expressions = new ArrayList<IExpression>(3);

		// the value IExpression for m_minExpression is always the next one in expressions list, so capture its location
		int minIndex;
		// A non-null custom bound replaces the MIN query, and -1 marks "not queried". If both
		// bounds are given, nothing is queried. If only the upper is given, MIN lands at index 0.
		if (lowerBound != null && !lowerBound.isNull()) {
			minIndex = -1;
		} else {
			minIndex = expressions.size();
			expressions.add(ExpressionFactory.createCopy(m_minExpression));
		}

		// the value IExpression for m_maxExpression is always the next one in expressions list, so capture its location
		int maxIndex;
		if (upperBound != null && !upperBound.isNull()) {
			maxIndex = -1;
		} else {
			maxIndex = expressions.size();
			expressions.add(ExpressionFactory.createCopy(m_maxExpression));
		}

		IFeature feature = m_rangesBuilderSupport.executeQueries(expressions.toArray(EMPTY_EXPRESSION_ARRAY));

        IAttributeValue newBound;
		if (minIndex != -1) {
            // A null MIN or MAX means the query found no value, so no ranges are built.
            if (feature.isNull(minIndex)) return Collections.<Range>emptyList();
            newBound = new AllType();
			newBound.setFromFeature(feature, minIndex, false);
            lowerBound = newBound;
		}
		if (maxIndex != -1) {
            if (feature.isNull(maxIndex)) return Collections.<Range>emptyList();
            newBound = new AllType();
            newBound.setFromFeature(feature, maxIndex, false);
            upperBound = newBound;
		}
		upperBound = RangeBuilderUtilities.roundCopyUp(upperBound, roundBy);
		lowerBound = RangeBuilderUtilities.roundCopyDown(lowerBound, roundBy);

		// Each endpoint is the upper bound of one range. Each range starts where the previous one
		// ended, so the ranges are contiguous from lowerBound.
		IAttributeValue[] endpoints = this.getNaturalBreakRanges(numRanges, roundBy, upperBound);
		List<Range> ranges = new ArrayList<Range>(numRanges);
		for (IAttributeValue currentUpper : endpoints) {
			ranges.add(new Range(lowerBound, currentUpper));
			lowerBound = currentUpper;
		}

		if (!this.allowEmptyRanges()) {
			RangeBuilderUtilities.removeEmptyRanges(ranges, m_rangesBuilderSupport.getValues());
		}

		return ranges;
	}

	/**
	 * ecBuilder.compute must yield at least numBuckets ranges, otherwise ranges.get(i) throws.
	 */
	public IAttributeValue[] getNaturalBreakRanges(int numBuckets, double roundBy, IAttributeValue upperBound) {
		NaturalBin[] bins = new NaturalBin[numBuckets];

		//start with values that are equal in count among all buckets
		EqualCountRangesBuilder ecBuilder = new EqualCountRangesBuilder(m_rangesBuilderSupport.getTable(),
				m_rangesBuilderSupport.getExpression(), numBuckets);
		ecBuilder.setRoundBy(roundBy);

		// The upper bound is set by writing into the object the equal-count builder returns, so
		// its last range ends at the same upper bound. Its lower bound is left unset.
		IAttributeValue bound = ecBuilder.getCustomUpperBound();
		bound.setValue(upperBound, false);

		List<Range> ranges = ecBuilder.compute();
		boolean bLast = false;
		for (int i = 0; i < numBuckets; i++) {
			Range equivalentRange = ranges.get(i);
			// Only the final bin is marked last. Its upper bound is then inclusive, so the maximum
			// value is counted.
			if (i == numBuckets - 1) {
				bLast = true;
			}
			// The bin keeps the range's bound objects, and the shift methods change them in place
			// with setValue.
			bins[i] = new NaturalBin(equivalentRange.getLowerBound(), equivalentRange.getUpperBound(), bLast);
		}

		// compute distribution
		return computeNaturalBreakDistribution(numBuckets, roundBy, upperBound, bins);
	}

	private IAttributeValue[] computeNaturalBreakDistribution(int numRanges, double roundBy, IAttributeValue upperBound,
			NaturalBin[] bins) {
		// The last break is always max, not the last bin's upper bound, so later shifts never move
		// the top of the final range.
		IAttributeValue max = RangeBuilderUtilities.roundCopyUp(upperBound, roundBy);

		findNaturalBreaks(bins, roundBy);

		IAttributeValue[] breaks = new IAttributeValue[numRanges];
		for (int i = 0; i < numRanges; i++) {
			if (i == numRanges - 1) {
				breaks[i] = max;
				break;
			}
			breaks[i] = bins[i].getUpperBound();
		}

		return breaks;
	}

	/**
	 * Single-step moves run until nothing improves. Two-step jumps then try positions a single
	 * step would not reach, and a final single-step pass settles the result. Each pass reads the
	 * bounds left by the one before.
	 */
	private void findNaturalBreaks(NaturalBin[] bins, double roundBy) {
		shiftEndpoints(bins, roundBy);
		shiftTwoStartsDown(bins, roundBy);
		shiftTwoEndsUp(bins, roundBy);
		shiftTwoStartsDown(bins, roundBy);
		shiftTwoEndsUp(bins, roundBy);
		shiftEndpoints(bins, roundBy);
	}

	private void shiftEndpoints(NaturalBin[] bins, double roundBy) {
		boolean bEndpointsChanged = true;
		// Every accepted move strictly lowers the cost of two bins and leaves the others alone.
		// The total therefore keeps falling over a finite set of data-derived endpoints, so the
		// loop ends.
		while (bEndpointsChanged) {

			bEndpointsChanged = false;

			for (int i = 0; i < bins.length; i++) {

				//see how much shifting the endpoint between the current bin
				//(bins[i]) and the next bin (bins[i+1]) to the right would affect
				//the error between the adjacent cells (bins[i] + bins[i+1]).
				if (!bins[i].isLast()) {

					// A bin's cost is its STDDEV times its value count. For example, a STDDEV of 2
					// over 5 values costs 10. Only the two bins next to the endpoint are compared.
					double origDeviation = getStdDevTimesCount(bins[i].getLowerBound(), bins[i].getUpperBound(),
							false)
							+ getStdDevTimesCount(bins[i + 1].getLowerBound(), bins[i + 1].getUpperBound(),
									bins[i + 1].isLast());

					// testDeviation is computed even when newEnd is null. A null bound just leaves
					// that side open, and the check below rejects the move.
					IAttributeValue newEnd = getPreviousBoundary(bins[i].getUpperBound(), roundBy);
					double testDeviation = getStdDevTimesCount(bins[i].getLowerBound(), newEnd,
							false)
							+ getStdDevTimesCount(newEnd, bins[i + 1].getUpperBound(),
									bins[i + 1].isLast());

					// if shifting the endpoint down decreases the error between
					// bins[i] and bins[i+1], then shift the endpoint between the two bins.
					if (newEnd != null && !newEnd.isNull() && testDeviation < origDeviation) {
						bins[i].getUpperBound().setValue(newEnd, false);
						bins[i + 1].getLowerBound().setValue(newEnd, false);
						bEndpointsChanged = true;
						// Restarts the scan at the first bin so every endpoint is reconsidered
						// after any move.
						break; // this forces a recalculation of all endpoints
					}
				}

				//now consider adjacent bins to the left
				if (i != 0) {
					double origDeviation = getStdDevTimesCount(bins[i].getLowerBound(), bins[i].getUpperBound(),
							false)
							+ getStdDevTimesCount(bins[i - 1].getLowerBound(), bins[i - 1].getUpperBound(),
									false);

					// Tries moving the endpoint shared with the bin to the left up by one
					// boundary.
					IAttributeValue newEnd = getNextBoundary(bins[i].getLowerBound(), roundBy);
					double testDeviation = getStdDevTimesCount(newEnd, bins[i].getUpperBound(), false)
							+ getStdDevTimesCount(bins[i - 1].getLowerBound(), newEnd, false);

					if (newEnd != null && !newEnd.isNull() && testDeviation < origDeviation) {
						bins[i].getLowerBound().setValue(newEnd, false);
						bins[i - 1].getUpperBound().setValue(newEnd, false);
						bEndpointsChanged = true;
						break; // this forces a recalculation of all endpoints
					}
				}
			}
		}
	}

	private void shiftTwoStartsDown(NaturalBin[] bins, double roundBy) {

		for (int i = 1; i < bins.length; i++) {

			//try shifting the starting endpoint down by two boundaries.
			//start with endpoint between adjacent cells (bins[i], bins[i-1])
			//subsequently, shift down the endpoint between the next two adjacent cells to the right (bins[i+1], bins[i])

			double origDeviation = getStdDevTimesCount(bins[i].getLowerBound(), bins[i].getUpperBound(),
					bins[i].isLast())
					+ getStdDevTimesCount(bins[i - 1].getLowerBound(), bins[i - 1].getUpperBound(),
							false);

			// Each of the two steps down must find a boundary, or no move is tried.
			IAttributeValue newEnd = getPreviousBoundary(bins[i].getLowerBound(), roundBy);
			if (newEnd != null && !newEnd.isNull()) {
				newEnd = getPreviousBoundary(newEnd, roundBy);
				if (newEnd != null && !newEnd.isNull()) {

					double testDeviation = getStdDevTimesCount(newEnd, bins[i].getUpperBound(), bins[i].isLast())
							+ getStdDevTimesCount(bins[i - 1].getLowerBound(), newEnd, false);

					if (testDeviation < origDeviation) {
						bins[i].getLowerBound().setValue(newEnd, false);
						bins[i - 1].getUpperBound().setValue(newEnd, false);
					}
				}
			}
		}
	}

	private void shiftTwoEndsUp(NaturalBin[] bins, double roundBy) {

		for (int i = 0; i < bins.length - 1; i++) {

			//try shifting the ending endpoint up by two boundaries.
			//start with endpoint between adjacent cells (bins[i], bins[i+1])
			//subsequently, shift up the endpoint between the next two adjacent cells to the right (bins[i+1], bins[i+2])

			double origDeviation = getStdDevTimesCount(bins[i].getLowerBound(), bins[i].getUpperBound(),
					false)
					+ getStdDevTimesCount(bins[i + 1].getLowerBound(), bins[i + 1].getUpperBound(),
							false);

			IAttributeValue newEnd = getNextBoundary(bins[i].getUpperBound(), roundBy);

			if (newEnd != null && !newEnd.isNull()) {

				newEnd = getNextBoundary(newEnd, roundBy);

				if (newEnd != null && !newEnd.isNull()) {

					double testDeviation = getStdDevTimesCount(bins[i].getLowerBound(), newEnd, false)
							+ getStdDevTimesCount(newEnd, bins[i + 1].getUpperBound(), bins[i].isLast());

					if (testDeviation < origDeviation) {
						bins[i].getUpperBound().setValue(newEnd, false);
						bins[i + 1].getLowerBound().setValue(newEnd, false);

					}
				}
			}
		}
	}

    /**
     * Builds one row per non-null value within the custom bounds and ignored value, in ascending
     * order. The value is converted to double and stored with its square. The first column is
     * named after the expression text.
     */
    private ITable buildTemporaryValueTable() {
        IExpression where = RangeBuilderUtilities.buildWhereBoundedByExpression(
                m_rangesBuilderSupport.getTable(),
                m_rangesBuilderSupport.getResolvedExpression(), getCustomLowerBound(), getCustomUpperBound(),
                getIgnoredValue(), m_rangesBuilderSupport.getResolver(), true, true);
        MISqlSearch search = MISqlSearch.search(m_rangesBuilderSupport.getSelectList(), where, Collections
                .singletonList(new OrderBySpecification(m_rangesBuilderSupport.getResolvedExpression())));

        IAttributeDefinition columnType =  AttributeDefinitionFactory
                .createDoubleAttributeDefinition(m_rangesBuilderSupport.getExpression());
        IAttributeDefinition squaredColumnType =   AttributeDefinitionFactory.createDoubleAttributeDefinition("squared");
        FeatureMetadata metadata = new FeatureMetadata(new IAttributeDefinition[] {columnType, squaredColumnType});
        FeatureCollection rowData = new FeatureCollection(null,metadata);
        AllType origValue = new AllType();
        ICursor cursor = m_rangesBuilderSupport.getTable().search(search, null);
        try {
            while (cursor.hasNext()) {
                IFeature orig = cursor.next();
                if (!orig.isNull(0)) {
                    IFeature feature = new Feature(metadata);
                    origValue.setFromFeature(orig, 0, false);
                    double value = m_handler.toDouble(origValue); 
                    feature.setDouble(0,value);
                    feature.setDouble(1,value * value);
                    rowData.add(feature);
                }
            }
        } finally {
            cursor.dispose();
        }
        MemoryTableDefinition def = new MemoryTableDefinition(rowData);
        // The table lives in memory, so the many small queries run by the shift methods do not go
        // back to the source table.
        MemoryTable fdpTable = MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition()).openTable(def);
        return new Table(fdpTable);
	}

	/**
	 * Sets up the needed implementation details for operation.  This method will construct the <code>m_valuesTable</code>
	 * attribute if necessary.
	 */
	private void setupValuesTable() {
		if (m_valuesTable == null) {
			m_valuesTable = this.buildTemporaryValueTable();
            m_valuesTableResolver = new ExpressionResolver(Collections.singletonList(m_valuesTable));
            m_valuesTableResolvedExpression = m_valuesTableResolver.resolve(ExpressionFactory.createIdentifierExpression(getExpression()));
            // The expression text is quoted as an identifier because it is the column name in the
            // values table. For example, POP/AREA becomes STDDEV("POP/AREA").
            m_stdDevExpression =
                        m_valuesTableResolver.resolve(MISqlParser.parseExpression("STDDEV(\"" + getExpression() + "\")")) ;
            m_valuesCountExpression =                    
                        m_valuesTableResolver.resolve(MISqlParser.parseExpression("COUNT(\"" + getExpression() + "\")"));
		}
	}

	/**
	 * This returns the highest value in <i>m_valuesTable</i> below att that does not round to the same value as att
	 * when rounded to <i>roundBy</i>.   This function is used by the natural break algorithm so that it does not
	 * make assumptions about the size of a boundary value.
	 *
	 * @param att AttributeInterface object that is to be rounded
	 * @param roundBy increment to which att is to be rounded
	 * @return the previous boundary below <i>att</i>, or <code>null</code> if there is none
	 */
	public IAttributeValue getPreviousBoundary(IAttributeValue att, double roundBy) {

		this.setupValuesTable();

		// Read before att is replaced by its rounded copy.
		boolean bNumeric = att.getDataType().isNumeric();
		// round the input to the desired closest less than increment
		att = m_handler.roundNearest(att, roundBy);

        // select the values of m_valuesTable below att
	    IExpression where = RangeBuilderUtilities.buildWhereBoundedByExpression(
                m_valuesTable,
                ExpressionFactory.createCopy(m_valuesTableResolvedExpression), null,
                new AllType(m_handler.toDouble(att)), null, m_valuesTableResolver,
		                true, false);

        List<ColumnSpecification> valuesTableColumn = Collections.singletonList(new ColumnSpecification(
                ExpressionFactory.createCopy(m_valuesTableResolvedExpression)));
        MISqlSearch search = MISqlSearch.search(valuesTableColumn,
                where, Collections.singletonList(new OrderBySpecification(ExpressionFactory
                        .createCopy(m_valuesTableResolvedExpression))),Collections
                        .singletonList(ExpressionFactory.createCopy(m_valuesTableResolvedExpression)));

		// Scrollable, because the largest values are reached by walking back with previous().
		Map<CursorProperties, Object> cursorProperties = Collections.singletonMap(CursorProperties.SCROLLABLE, Boolean.TRUE);

        ICursor cursor = m_valuesTable.search(search, cursorProperties);

		IAttributeValue last = null;
		try {
		    IFeature lastFeature = null;
		    // Rows are ascending and strictly below att, so the last row holds the largest value
		    // below att.
		    while (cursor.hasNext()) {lastFeature = cursor.next();}
		    if (cursor.hasPrevious()) {
		        if (bNumeric) {
		            // walk back past values that round to the same value as att
		            IFeature feature = lastFeature;
		            double roundedAtt = RoundOff.roundNearest(att.getDouble(), roundBy);
		            double rounded = RoundOff.roundNearest(feature.getDouble(0), roundBy);
		            // Walks back past values that round to the same value as att. The result is
		            // the rounded value, not the raw one. For example, with att rounding to 50, if
		            // 48 also rounds to 50 and 44 rounds to 40, the result is 40. If every value
		            // rounds to roundedAtt, the result equals it.
		            while (rounded == roundedAtt && cursor.hasPrevious()) {
		                feature = cursor.previous();
		                rounded = RoundOff.roundNearest(feature.getDouble(0), roundBy);
		            }
		            last = new AllType(rounded);
		        } else {
		            // Non-numeric values skip the rounding walk and take the largest value below
		            // att as is.
		            last = m_handler.fromDouble(lastFeature.getDouble(0));
		        }
		    }
        } finally {

            cursor.dispose();
        }
		return last;
	}

	/**
	 * This returns the lowest value in <i>m_valuesTable</i> above att that does not round to the same value as att
	 * when rounded to <i>roundBy</i>.  This function is used by the natural break algorithm so that it does not make
	 * assumptions about the size of a boundary value.
	 *
	 * @param att AttributeInterface object that is to be rounded
	 * @param roundBy increment to which att is to be rounded
	 * @return the next boundary above <i>att</i>, or <code>null</code> if there is none
	 */
	public IAttributeValue getNextBoundary(IAttributeValue att, double roundBy) {

		this.setupValuesTable();

		boolean bNumeric = att.getDataType().isNumeric();
		// round the input to the desired closest less than increment
		att = m_handler.roundNearest(att, roundBy);

		// The lower bound is exclusive here, so only values strictly above att are read.
		IExpression where = RangeBuilderUtilities.buildWhereBoundedByExpression(
                m_valuesTable,
                ExpressionFactory.createCopy(m_valuesTableResolvedExpression), new AllType(m_handler.toDouble(att)),
                null, null, m_valuesTableResolver,
		                false, true);

        List<ColumnSpecification> valuesTableColumn = Collections.singletonList(new ColumnSpecification(
                ExpressionFactory.createCopy(m_valuesTableResolvedExpression)));
        MISqlSearch search = MISqlSearch.search(valuesTableColumn,
                where, Collections.singletonList(new OrderBySpecification(ExpressionFactory
                        .createCopy(m_valuesTableResolvedExpression))),Collections
                        .singletonList(ExpressionFactory.createCopy(m_valuesTableResolvedExpression)));

        ICursor cursor = m_valuesTable.search(search, null);

		IAttributeValue next = null;
		if (cursor.hasNext()) {
            IFeature feature = cursor.next();
			if (bNumeric) {
	            // skip values that round to the same value as att
				double roundedAtt = RoundOff.roundNearest(att.getDouble(), roundBy);
				double rounded = RoundOff.roundNearest(feature.getDouble(0), roundBy);
				// Moves forward past values that round to the same value as att. The result is the
				// rounded value of the first one that differs.
				while (rounded == roundedAtt && cursor.hasNext()) {
					feature = cursor.next();
					rounded = RoundOff.roundNearest(feature.getDouble(0), roundBy);
				}
				next = new AllType(rounded);
			} else {
				next = m_handler.fromDouble(feature.getDouble(0));
			}
		}
		cursor.dispose();

		return next;
	}

	private double getStdDevTimesCount(IAttributeValue lower, IAttributeValue upper, boolean bUpperBoundInclusive) {

		this.setupValuesTable();
        List<ColumnSpecification> specs = Arrays.asList(
                new ColumnSpecification(ExpressionFactory.createCopy(m_stdDevExpression)),
                new ColumnSpecification(ExpressionFactory.createCopy(m_valuesCountExpression))
        );
		// Bounds are converted to double because the values table holds only doubles.
		lower = (lower != null) ? new AllType(m_handler.toDouble(lower)) : null;
		upper = (upper != null) ? new AllType(m_handler.toDouble(upper)) : null;
		IExpression whereClause = RangeBuilderUtilities.buildWhereBoundedByExpression(
                m_valuesTable,
                ExpressionFactory.createCopy(m_valuesTableResolvedExpression), lower,
                upper, null, m_valuesTableResolver, true, bUpperBoundInclusive);
        MISqlSearch miSearch = MISqlSearch.search(specs, whereClause);

        ICursor cursor = m_valuesTable.search(miSearch, null);

		try {
            // A bin with no rows, or with a null STDDEV or COUNT (for example a single value),
            // costs 0.
            if (!cursor.hasNext()) return 0;
            IFeature feature = cursor.next();
            if (feature.isNull(0) || feature.isNull(1)) return 0;
            return feature.getDouble(0) * feature.getDouble(1);
		} finally {

			cursor.dispose();
		}
	}

	
	/**
	 * NaturalBin is a helper class for NaturalBreakRangesBuilder.  This object stores the
	 * lower and upper bounds of a single bin.
	 * @see NaturalBreakRangesBuilder
	 */
	private static class NaturalBin {
	
		private final IAttributeValue m_lowerBound;
		private final IAttributeValue m_upperBound;
		/**
		 * True only for the final bin, whose upper bound is inclusive.
		 */
		private final boolean m_bLast;
	
		/**
		 * Construct a <code>NaturalBin</code> with a lower bound of <i>lowerBound</i> and an upper bound of
		 * <i>upperBound</i>. Specify whether the bin upper bound is inclusive.
		 *
		 * @param lowerBound inclusive lower bound for the <code>AttributeInterface</code> object
		 * @param upperBound upper bound for the <code>AttributeInterface</code> object
		 * @param bLast <code>true</code> if the upper bound is inclusive, <code>false</code> otherwise
		 * @see com.zalberio.midev.feature.impl.AllType
		 */
		NaturalBin(IAttributeValue lowerBound, IAttributeValue upperBound, boolean bLast) {
			// Stores the given objects, not copies, so changes made through the getters change the
			// range bounds they came from.
			m_lowerBound = lowerBound; m_upperBound = upperBound; m_bLast = bLast;
		}
	
		// determine if the bin's upper bound is inclusive
		boolean isLast() {
			return m_bLast;
		}
	
		// get the lower bound of the bin
		IAttributeValue getLowerBound() {
			return m_lowerBound;
		}
	
		// get the upper bound of the bin
		IAttributeValue getUpperBound() {
			return m_upperBound;
		}
	}
}
