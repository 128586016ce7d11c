/*
 * A connection browser limited to shp files. It makes a shapefile node for each browsed path,
 * resolved against the connection's directory. resolveInDirectory rejects any path whose canonical
 * form lies outside that directory. The browser can be built only through the nested Factory.
 */
package com.zalberio.midev.dp.shape.browser;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IConnectionBrowser;
import com.zalberio.midev.data.IConnectionBrowserFactory;
import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dp.file.FileConnectionFileBrowser;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class FileConnectionShapeFileBrowser extends FileConnectionFileBrowser
{
    private FileConnectionShapeFileBrowser() {
        super(new String[]{"shp"});
    }

    @Override
    public IConnectionBrowserNode browse(IConnection connection, String path, boolean includeDetails)
    {
        IDataSourceDefinition definition = connection.getDataSourceDefinition();
        // The cast requires a file-based data source definition; any other kind fails with
        // ClassCastException.
        File directory = ((FileDataSourceDefinition)definition).getConnectionDefinition().getDirectory();
        return new FileConnectionBrowserShapeFileNode(path, resolveInDirectory(directory, path), includeDetails);
    }

    private static File resolveInDirectory(File directory, String path)
    {
        File file = new File(directory, path);
        // With no directory, or an empty one, the path is used as given and no containment check
        // is made.
        if (directory == null || directory.getPath().isEmpty()) {
            return file;
        }
        try {
            // Canonical forms resolve .. and symbolic links, so a path like ../other.shp is
            // rejected even though it was joined onto the directory.
            if (!file.getCanonicalFile().toPath().startsWith(directory.getCanonicalFile().toPath())) {
                throw new IllegalArgumentException("Path is outside the connection directory: " + path);
            }
        } catch (IOException e) {
            // Canonicalization errors are rethrown unchecked, because browse declares no checked
            // exceptions.
            throw new UncheckedIOException(e);
        }
        return file;
    }

    public static class Factory implements IConnectionBrowserFactory
    {
        @Override
        public IConnectionBrowser create(IConnectionBrowser childBrowser) {
            // childBrowser is ignored; each call returns a new browser.
            return new FileConnectionShapeFileBrowser();
        }
    }
}
