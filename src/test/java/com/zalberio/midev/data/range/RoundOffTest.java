/*
 * Checks the rounding of 5405.5 down, up and to the nearest multiple of a step. It also checks the
 * step that compute picks from a value's size.
 */
package com.zalberio.midev.data.range;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundOffTest
{
    @Test
    public void rounds()
    {
        assertEquals(5000, RoundOff.roundDown(5405.5, 1000), 0);
        assertEquals(0, RoundOff.roundDown(5405.5, 10000), 0);
        // A step of 0 returns the value unchanged instead of dividing by zero.
        assertEquals(5405.5, RoundOff.roundDown(5405.5, 0), 0);
        // 0.1 has no exact binary form, so these results are compared within 1e-9: 5405.57 goes
        // down to 5405.5, and below 5405.51 goes up to 5405.6.
        assertEquals(5405.5, RoundOff.roundDown(5405.57, 0.1), 1e-9);
        assertEquals(6000, RoundOff.roundUp(5405.5, 1000), 0);
        assertEquals(10000, RoundOff.roundUp(5405.5, 10000), 0);
        assertEquals(5405.6, RoundOff.roundUp(5405.51, 0.1), 1e-9);
        assertEquals(5000, RoundOff.roundNearest(5405.5, 1000), 0);
        // 5405.5 is 0.54 of 10000, which is past halfway, so the nearest multiple is 10000, not 0.
        assertEquals(10000, RoundOff.roundNearest(5405.5, 10000), 0);
    }

    @Test
    public void computesAThousandthOfTheNextPowerOfTen()
    {
        // 5405.5 lies below the next power of ten, 10000, so the step is 10 and 5405.5 rounds down
        // to 5400.
        assertEquals(5400, RoundOff.compute(5405.5).roundDown(5405.5), 0);   // 10000 / 1000 = 10
        // For 50 the next power of ten is 100, and a thousandth of that is 0.1. The step is raised
        // to 1, so 5405.5 rounds down to 5405.
        assertEquals(5405, RoundOff.compute(50).roundDown(5405.5), 0);       // at least 1
    }
}
