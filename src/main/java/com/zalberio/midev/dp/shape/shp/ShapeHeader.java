package com.zalberio.midev.dp.shape.shp;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class representing a Shape file header. Contains the type of the shapes
 * in the file and the bounds.
 */
public final class ShapeHeader {

	/**
	 * The header layout is 28 big-endian bytes (magic number, 20 skipped bytes, length), then a
	 * little-endian version, type and eight doubles: 28 + 4 + 4 + 64 = 100.
	 */
	public static final int SIZE = 100;
	
	private final long m_fileLength;
	private final ShapeGeometryType m_shapeType;
	private final Envelope m_bounds;
	
	/**
	 * Create a ShapeHeader.
	 * @param fileLength Length of the file.
	 * @param shapeType ShapeGeometryType.
	 * @param bounds Bounds.
	 */
	public ShapeHeader(long fileLength, ShapeGeometryType shapeType, Envelope bounds) {
		m_fileLength = fileLength;
		m_shapeType = shapeType;
		m_bounds = bounds;
	}
	
	/**
	 * Get the shape type.
	 * @return Shape type.
	 */
	public ShapeGeometryType getShapeType() {
		return m_shapeType;
	}
	
	/**
	 * Get the envelope.
	 * @return Envelope.
	 */
	public Envelope getBounds() {
		return m_bounds;
	}
	
	/**
	 * Get the file length as specified in the file header.
	 * @return File length.
	 */
	long getFileLength() {
		return m_fileLength;
	}
	
	/**
	 * Read a ShapeHeader from a file channel.
	 * @param fileChannel FileChannel.
	 * @param spatialInfo SpatialInfo to use in the envelope.
	 * @return ShapeHeader.
	 * @throws InvalidSHPException If an IO error occurs, an InvalidMagicNumberException
	 * if an invalid magic number is read or an InvalidShapeTypeException if the shape
	 * type is not recognized.
	 */
	public static ShapeHeader read(IFileChannel fileChannel, SpatialInfo spatialInfo) {
		ByteBuffer buffer = ByteBuffer.allocate(ShapeHeader.SIZE);
		try {
			fileChannel.read(buffer, 0);
		} catch(IOException e) {
			throw new InvalidSHPException(fileChannel.getFile(), e);
		}
		buffer.rewind();
		buffer.order(ByteOrder.BIG_ENDIAN);
		int magicNumber = buffer.getInt();
		// The file must start with 9994 read big-endian, and anything else is rejected before the
		// other fields are read.
		if(magicNumber != 9994) {
			throw new InvalidMagicNumberException(magicNumber);
		}
		// This skips five unused integers. The file length that follows is stored in 16-bit words,
		// so a stored 50 means 100 bytes.
		IOUtilities.skipBytes(buffer, 20);
		
		// Read the file length in bytes.  It is stored in 16-bit words.
		long fileLength = 2*IOUtilities.readUnsignedInt(buffer);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.getInt(); // Skip the version number
		
		int shapeType = buffer.getInt();
		double minX = buffer.getDouble();
		double minY = buffer.getDouble();
		double maxX = buffer.getDouble();
		double maxY = buffer.getDouble();
		double minZ = buffer.getDouble();
		double maxZ = buffer.getDouble();
		// The last two doubles are the M range, which is not kept.
		buffer.getDouble();
		buffer.getDouble();
		
		// The type is only checked after the whole header has been read. An unknown code throws
		// InvalidShapeTypeException, not InvalidSHPException.
		ShapeGeometryType geometryType = ShapeGeometryType.valueOf(shapeType);
		final Envelope bounds;
		// The Z bounds are only used for types with Z; otherwise minZ and maxZ are read and
		// discarded.
		if(geometryType.hasZ()) {
			bounds = new Envelope(minX, minY, minZ, maxX, maxY, maxZ, spatialInfo);
		} else {
			bounds = new Envelope(minX, minY, maxX, maxY, spatialInfo);
		}
		return new ShapeHeader(fileLength, geometryType, bounds);
	}
}
