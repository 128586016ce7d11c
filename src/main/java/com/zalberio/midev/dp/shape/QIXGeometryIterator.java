/*
 * Walks the shapes found by a quadtree search of the .qix index over a search rectangle: each
 * index value is mapped by the .shx reader to a byte offset, and the shape reader reads that
 * record through an envelope-intersects filter. One geometry is read ahead in the constructor and
 * after every next(), so hasNext() only checks that buffer. Records that come back null or without
 * a geometry are skipped. The owner must call close() to release the three opened readers.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.dp.index.quadtree.QuadTreeCursor;
import com.zalberio.midev.dp.index.quadtree.QuadTreeEnvelopesIntersectSearch;
import com.zalberio.midev.dp.qix.QIXFile;
import com.zalberio.midev.dp.shape.shp.ShapeEnvelopeIntersectsFilter;
import com.zalberio.midev.dp.shape.shp.ShapeGeometry;
import com.zalberio.midev.dp.shape.shp.ShapeReader;
import com.zalberio.midev.dp.shape.shx.SHXReader;
import com.zalberio.midev.dp.shape.util.ICloseableIterator;
import com.zalberio.midev.util.DoubleRect;

final class QIXGeometryIterator implements ICloseableIterator<ShapeGeometry>
{
	private final QuadTreeCursor<Integer> m_indexCursor;
	private final QIXFile m_qixFile;
	private final SHXReader m_shxReader;
	private final ShapeReader m_shapeReader;
	private final ShapeEnvelopeIntersectsFilter m_filter;
	
	private ShapeGeometry m_next;

	public QIXGeometryIterator(final ShapeFileGroup shapeFileGroup, final DoubleRect searchRect)
	{
		try
		{
			m_qixFile = shapeFileGroup.newQIXFile();
			m_shxReader = shapeFileGroup.newSHXReader();
			m_shapeReader = shapeFileGroup.newShapeReader();
			m_filter = new ShapeEnvelopeIntersectsFilter(searchRect);
			m_indexCursor = m_qixFile.search(new QuadTreeEnvelopesIntersectSearch(searchRect));

			m_next = _next();
		}
		catch (final RuntimeException e)
		{
			// the caller gets no iterator to close: close what was opened
			close();
			throw e;
		}
	}

	@Override
	public void close()
	{
		// Also called from the constructor's catch block, where later fields may still be null, so
		// each one is checked.
		if (m_qixFile != null) m_qixFile.close();
		if (m_shxReader != null) m_shxReader.close();
		if (m_shapeReader != null) m_shapeReader.close();
	}
	
	@Override
	public boolean hasNext()
	{
		return (m_next != null);
	}

	@Override
	public ShapeGeometry next()
	{
		final ShapeGeometry result = m_next;
		m_next = _next();
		return result;
	}

	private ShapeGeometry _next()
	{
		ShapeGeometry result = null;
		
		while (result == null && m_indexCursor.hasNext()) //last result can be null because of empty geometries
		{
			final int id = m_indexCursor.next();
			// For example, index value 0 asks the .shx for record 1's offset, matching the id - 1
			// stored when the tree is built.
			final long offset = m_shxReader.getOffset(id + 1); //int indices in qix start at 0
			final ShapeGeometry geom = m_shapeReader.read(offset, m_filter);
			
			//if not null then return it below	
			if (geom != null && geom.getGeometry() != null)
			{
				result = geom;
			}
		}
		return result;
	}
	
	@Override
	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
