package com.zalberio.midev.io;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtilities
{
    private FileUtilities()
    {
    }

    /**
     * Returns the file as it is named on disk: where <code>file</code> does not exist, the file of its folder
     * whose name differs only in case, or <code>file</code> itself when there is none.
     */
    public static File getActualFile(final File file)
    {
        // listFiles returns null when the folder is missing or cannot be listed; the file is then
        // returned as given.
        final File[] siblings = file.getAbsoluteFile().getParentFile().listFiles();
        if (file.exists() || siblings == null)
        {
            return file;
        }
        for (final File sibling : siblings)
        {
            // The first case-insensitive match in listing order wins.
            if (sibling.getName().equalsIgnoreCase(file.getName()))
            {
                return sibling;
            }
        }
        return file;
    }
}
