/*
 * Holds the settings for opening one shapefile as a table: the file, an optional coordinate system
 * and charset, the volatility and spatial-index flags, and column hints. The table name comes from
 * the file name with its extension removed. getDataProvider always returns the shared
 * ShapeDataProvider instance. equals and hashCode cover every stored setting except the table
 * name, which follows from the file anyway.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IHasVolatility;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.file.IFileTableDefinition;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ObjectUtils;

@PublicAPI
final public class ShapeTableDefinition implements IFileTableDefinition, IHasVolatility
{

    private final File m_file;

    private final String m_tableName;

    private final CoordSys m_coordSys;

    private final Charset m_charset;

    private final boolean m_isVolatile;

    private final boolean m_generateSpatialIndex;

    private final List<ColumnHint> m_hints;

    /**
     * Short form: generates the spatial index, marks the table volatile and uses no column hints.
     */
    public ShapeTableDefinition(File file, CoordSys coordSys, Charset charset)
    {
        this(file, coordSys, charset, true, true, null);
    }

    public ShapeTableDefinition(File file, CoordSys coordSys, Charset charset, Boolean generateSpatialIndex, boolean isVolatile, List<ColumnHint> hints)
    {
        // Only the file is required; coordSys and charset may be null, and equals and hashCode
        // allow for that.
        ArgumentValidator.assertNotNullReference("file", file);
        m_file = file;
        m_coordSys = coordSys;
        m_charset = charset;
        // Only the last extension is removed: roads.shp gives the name roads, and a.b.shp gives
        // a.b.
        m_tableName = FilenameUtils.removeExtension(file.getName());
        m_isVolatile = isVolatile;
        // a null flag means the spatial index is generated
        m_generateSpatialIndex = generateSpatialIndex == null ? true : generateSpatialIndex;
        // A null hints list becomes an empty list, so getHints, equals and hashCode never see
        // null.
        m_hints = (List<ColumnHint>) ObjectUtils.defaultIfNull(hints, Collections.emptyList());
    }

    @Override
    public File getFile()
    {
        return m_file;
    }

    @Override
    public IDataProvider getDataProvider()
    {
        return ShapeDataProvider.getInstance();
    }

    @Override
    public String getName()
    {
        return m_tableName;
    }

    @Override
    public CoordSys getCoordSys()
    {
        return m_coordSys;
    }

    @Override
    public Charset getCharset()
    {
        return m_charset;
    }

    @Override
    public boolean isVolatile()
    {
        return m_isVolatile;
    }

    public boolean generateSpatialIndex()
    {
        return this.m_generateSpatialIndex;
    }

    public List<ColumnHint> getHints()
    {
        return m_hints;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShapeTableDefinition that = (ShapeTableDefinition) o;

        if (m_isVolatile != that.m_isVolatile) return false;
        if (m_generateSpatialIndex != that.m_generateSpatialIndex) return false;
        if (!m_file.equals(that.m_file)) return false;
        if (m_coordSys != null ? !m_coordSys.equals(that.m_coordSys) : that.m_coordSys != null) return false;
        if (m_charset != null ? !m_charset.equals(that.m_charset) : that.m_charset != null) return false;
        return m_hints.equals(that.m_hints);

    }

    @Override
    public int hashCode()
    {
        // Combines the same fields that equals compares, multiplying by 31 at each step, so equal
        // definitions always get equal hashes.
        int result = m_file.hashCode();
        result = 31 * result + (m_coordSys != null ? m_coordSys.hashCode() : 0);
        result = 31 * result + (m_charset != null ? m_charset.hashCode() : 0);
        result = 31 * result + (m_isVolatile ? 1 : 0);
        result = 31 * result + (m_generateSpatialIndex ? 1 : 0);
        result = 31 * result + m_hints.hashCode();
        return result;
    }
}
