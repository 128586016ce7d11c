/*
 * Tests two iterator helpers. An integer range iterator must yield both ends, throw once it is
 * spent and refuse a start below 1. A closeable wrapper must pass next and remove through to the
 * iterator it wraps and run its close action.
 */
package com.zalberio.midev.dp.shape.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class IteratorsTest
{
    @Test
    public void integerRangeIncludesBothEnds()
    {
        final IntegerRangeIterator iterator = new IntegerRangeIterator(3, 5);
        final List<Integer> values = new ArrayList<Integer>();
        // Drains every value, so the following next must find nothing left.
        iterator.forEachRemaining(values::add);
        assertEquals(Arrays.asList(3, 4, 5), values);
        // Passing means next throws NoSuchElementException and the catch returns; if next returns
        // a value, control falls through to the AssertionError.
        try
        {
            iterator.next();
        }
        catch (final NoSuchElementException expected)
        {
            return;
        }
        throw new AssertionError("no end");
    }

    @Test(expected = IllegalArgumentException.class)
    public void integerRangeStartsAtOne()
    {
        // A start of 0 must throw, so the lowest start this iterator accepts is 1.
        new IntegerRangeIterator(0, 5);
    }

    @Test
    public void closeableIteratorIteratesAndCloses() throws Exception
    {
        final AtomicBoolean closed = new AtomicBoolean();
        final List<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
        // The lambda is the close action; setting the flag is how the test sees that close ran.
        final CloseableIterator<String> iterator = new CloseableIterator<String>(list.iterator(), () -> closed.set(true));
        assertEquals("a", iterator.next());
        // Removes "a" through the wrapped list iterator, which the final list check confirms.
        iterator.remove();
        assertEquals("b", iterator.next());
        assertFalse(iterator.hasNext());
        iterator.close();
        assertTrue(closed.get());
        // Only "b" is left, so remove changed the backing list itself.
        assertEquals(Arrays.asList("b"), list);
    }
}
