package com.zalberio.midev.data.range;

/**
 * Represents a rounding factor.
 * Deals with <code>double</code> values.
 */
public final class RoundOff {
    private double m_roundTo;


    private RoundOff(){
        //cant create outside of static compute()
    }

    /**
     * round a value down (towards minus infinity) to the values accuracy.
     * eg ( 5405.5 , 1000 ) === > 5000, roundOff = 10000 === > 0
     * @param value  the value to round
     * @param roundTo the requested roundOff
     * @return the rounded value
     */
    public static double roundDown(final double value, final double roundTo) {
            // A zero step means no rounding and also avoids dividing by zero.
            if(roundTo == 0){
                return value;
            }
            if(roundTo >= 1){
                return Math.floor(value/roundTo) * roundTo;
            }
            else {
                // Fractional steps use the rounded reciprocal as a multiplier, e.g. 0.01 gives 100
                // and 3.14159 becomes floor(314.159)/100 = 3.14. A step like 0.3 becomes thirds.
                int exp = (int)Math.round(1/roundTo);
                return Math.floor(value * exp)/exp;
            }
        }

    /**
     * round a value up (towards positive infinity) to the values accuracy.
     * eg ( 5405.5 , 1000 ) === > 6000, roundOff = 10000 === > 10000
     * @param value  the value to round
     * @param roundTo the requested roundOff
     * @return the rounded value
     */
    public static double roundUp(final double value, final double roundTo) {
        if(roundTo == 0){
            return value;
        }
        if(roundTo >= 1){
            return Math.ceil(value/roundTo) * roundTo;
        }
        else {
            int exp = (int)Math.round(1/roundTo);
            return Math.ceil(value * exp)/exp;
        }
    }

    /**
     * round a value to the nearest multiple of the values accuracy.
     * eg ( 5405.5 , 1000 ) === > 5000, roundOff = 10000 === > 10000
     * @param value  the value to round
     * @param roundTo the requested roundOff
     * @return the rounded value
     */
    public static double roundNearest(final double value, final double roundTo) {
        // Halves round up, e.g. (2500, 1000) gives 3000; a zero step returns the value unchanged.
        return roundDown(value + (roundTo/2), roundTo);
    }

    /**
     * Hidden to prevent instantiation except through compute
     */
    private RoundOff(final double roundOff) {
        m_roundTo = roundOff;
    }

    /**
     * compute the RoundOff value to approximate the range
     * @param range the difference between the min and max values of a data set.
     * @return a RoundOff of one thousandth of the next power of ten above the range, at least 1
     */
    public static  RoundOff compute(final double range) {
        // Smallest power of ten not below the range, divided by 1000, at least 1. For example 5405
        // gives 10000 and then 10; 50 gives 100 and then 1. A range of 1 or less, negative or NaN
        // gives 1.
        double roundOff = 1;
        while (range > roundOff) {
            roundOff *= 10;
        }
        roundOff = Math.max(roundOff/1000,1);
        return new RoundOff(roundOff);
    }

    /**
     * Round the double value to the precision defined by the constructor
     * eg ( 5405 , 1000 ) === < 5000, RoundTo = 10000 === < 0
     * @param val the value to round
     * @return  the rounded result
     */
    public double roundDown(final double val){
        // No zero check is needed because compute never produces a step below 1.
        return Math.floor(val/m_roundTo) * m_roundTo;
    }

}
