package com.zalberio.midev.util;

/**
 * Checks the arguments handed to public methods and constructors; each check throws an
 * IllegalArgumentException that names the argument.
 */
public final class ArgumentValidator
{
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
}
