/*
 * Gives static checks that throw IllegalArgumentException with a message built from the argument's
 * name. Each check either returns quietly or throws; none of them changes the value.
 */
package com.zalberio.midev.util;

/**
 * Checks the arguments handed to public methods and constructors; each check throws an
 * IllegalArgumentException that names the argument.
 */
public final class ArgumentValidator
{
    /**
     * Private, so the class is used only through its static checks.
     */
    private ArgumentValidator()
    {
    }

    public static void assertNotNullReference(final String name, final Object value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static void assertNotEmptyString(final String name, final String value)
    {
        // Both null and "" fail, but a string of only spaces passes because isEmpty counts
        // characters.
        if (value == null || value.isEmpty())
        {
            throw new IllegalArgumentException(name + " must not be null or empty");
        }
    }

    public static void assertNotOutOfRangeMinimum(final String name, final double value, final double minimum)
    {
        // A value equal to the minimum passes. NaN also passes, because every comparison with NaN
        // is false.
        if (value < minimum)
        {
            throw new IllegalArgumentException(name + " must be at least " + minimum + ": " + value);
        }
    }
}
