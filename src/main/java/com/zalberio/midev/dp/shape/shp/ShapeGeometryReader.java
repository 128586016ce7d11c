/*
 * Reads one shape record's geometry from a file channel and turns it into a point, multipoint,
 * multicurve or multipolygon. Each call loads the record's content into a little-endian buffer
 * kept between calls, so each read overwrites the last. When a filter is given, only the type code
 * and bounding box are read first, and the rest is read only if the filter accepts the box. Counts
 * and part offsets are checked against the bytes actually present before arrays are built. Polygon
 * parts are then sorted into outer rings and holes by their orientation and containment.
 */
package com.zalberio.midev.dp.shape.shp;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.MValue;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiPoint;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.util.DoubleRect;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for reading a geometry from a SHP file. Contains the logic
 * for constructing the various shape types from the Shape specification.
 */
final class ShapeGeometryReader {

	/**
	 * M values below this bound are treated as no data and left unset by readPoint and readPoints.
	 */
	private static final Double MIN_M_VALUE = -Math.pow(10, 38);
	
	private final SpatialInfo m_spatialInfo;
	/**
	 * Allocated on first use and replaced only when a record's content is larger, so it ends up as
	 * big as the largest record read.
	 */
	private ByteBuffer m_buffer = null;
	
	/**
	 * Create a ShapeGeometryReader with a SpatialInfo to use when reading geometries.
	 * @param spatialInfo SpatialInfo.
	 */
	ShapeGeometryReader(SpatialInfo spatialInfo) {
		m_spatialInfo = spatialInfo;
	}
	
	/**
	 * Read a geometry from a FileChannel with the specified ShapeRecordHeader.
	 * @param fileChannel FileChannel.
	 * @param record ShapeRecordHeader.
	 * @return The geometry associated with this ShapeRecordHeader or {@code null}
	 * if the geometry is empty.
	 * @throws IOException If an IO error occurs.
	 */
	public IFeatureGeometry read(IFileChannel fileChannel, ShapeRecordHeader record) throws IOException {
		// A null filter makes every record with a non-null shape come back as a geometry.
		return read(fileChannel, record, null);
	}
	
	/**
	 * Read a geometry from a FileChannel with the specified ShapeRecordHeader.
	 * @param fileChannel FileChannel.
	 * @param record ShapeRecordHeader.
	 * @param filter Filter that indicates whether or not the geometry should be read.
	 * If {@code null} the geometry is always returned.
	 * @return The geometry associated with this ShapeRecordHeader or {@code null}
	 * if the filter rejects the shape.
	 * @throws IOException If an IO error occurs.
	 */
	public IFeatureGeometry read(IFileChannel fileChannel, ShapeRecordHeader record, ShapeEnvelopeIntersectsFilter filter) throws IOException {
		// Skip the 8-byte record header
		long channelPosition = ShapeRecordHeader.SIZE + record.getOffset();
		// The content length excludes the 8-byte record header skipped above; a negative value
		// means a corrupt header.
		int bytesLeftInRecord = record.getContentLength();
		if(bytesLeftInRecord < 0) {
			throw new IOException("Invalid content length in shape record: " + bytesLeftInRecord);
		}
		if(m_buffer == null) {
			// A newly allocated ByteBuffer is big-endian, so the order must be set again after
			// each allocation.
			m_buffer = ByteBuffer.allocate(bytesLeftInRecord);
			m_buffer.order(ByteOrder.LITTLE_ENDIAN);
		} else if(m_buffer.capacity() < bytesLeftInRecord) {
			m_buffer = ByteBuffer.allocate(bytesLeftInRecord);
			m_buffer.order(ByteOrder.LITTLE_ENDIAN);
		} else {
			// clear resets the limit to the full capacity so the limit set below can cut the read
			// to this record's size.
			m_buffer.clear();
		}
		// 36 bytes hold the 4-byte type code and four 8-byte box values; Math.min keeps short
		// records from failing the length check. The same 36 bytes also hold a complete point
		// record (a PointZ with M is 4 + 32 bytes), so the point case never reads further.
		int initialReadLength;
		if(filter != null) {
			// Read the integer type and the bounding box to check if we even need to
			// read the rest of the geometry.
			initialReadLength = Math.min(36, bytesLeftInRecord);
		} else {
			initialReadLength = bytesLeftInRecord;
		}
		m_buffer.limit(initialReadLength);
		// Getting fewer bytes than requested means the file ends inside this record.
		if(fileChannel.read(m_buffer, channelPosition) < initialReadLength) {
			throw new IOException("Shape record cut short at " + channelPosition);
		}
		// Position and byte count now describe the part of the record not yet in the buffer, for
		// readRemainderOfGeometry.
		channelPosition += initialReadLength;
		bytesLeftInRecord -= initialReadLength;
		m_buffer.rewind();
		
		// Throws InvalidShapeTypeException for a code that matches no enum value.
		ShapeGeometryType type = ShapeGeometryType.valueOf(m_buffer.getInt());
		final IFeatureGeometry geometry;
		switch(type) {
		case NULL:
			// A null shape yields null whether or not a filter is given.
			geometry = null;
			break;
		case POINT:
		case POINT_Z:
		case POINT_M:
			{
				Point point = new Point(m_spatialInfo, readPoint(m_buffer, type));
				// A point is filtered by a degenerate box whose corners are both the point itself.
				if((filter == null) || filter.accept(new DoubleRect(point.getX(), point.getY(), point.getX(), point.getY()))) {
					geometry = point;					
				} else {
					return null;
				}
			}
			break;
		case MULTIPOINT:
		case MULTIPOINT_Z:
		case MULTIPOINT_M:
			{
				// Both paths leave the next read at the part or point count. With no filter the
				// whole record is already loaded, the box is skipped, and the remainder read does
				// nothing. With a filter the remainder is loaded at index 0, starting right after
				// the box.
				if(!checkFilter(m_buffer, filter)) {
					return null;
				}
				readRemainderOfGeometry(fileChannel, channelPosition, m_buffer, bytesLeftInRecord);
				int numPoints = m_buffer.getInt();
				// Each XY point takes 16 bytes, so, for example, 40 remaining bytes allow at most
				// 2 points; this stops a corrupt count from allocating huge arrays.
				checkCount(numPoints, m_buffer.remaining() / 16);
				geometry = new MultiPoint(m_spatialInfo, readPoints(m_buffer, numPoints, type));
			}
			break;
		case POLYLINE:
		case POLYLINE_Z:
		case POLYLINE_M:
			{
				if(!checkFilter(m_buffer, filter)) {
					return null;
				}
				readRemainderOfGeometry(fileChannel, channelPosition, m_buffer, bytesLeftInRecord);
				int numParts = m_buffer.getInt();
				int numPoints = m_buffer.getInt();
				// Each part offset is a 4-byte int, and the points are checked only after the
				// offsets have been consumed.
				checkCount(numParts, m_buffer.remaining() / 4);
				int[] offsetList = readOffsets(m_buffer, numParts);
				checkCount(numPoints, m_buffer.remaining() / 16);
				// Offsets must be non-decreasing and at most numPoints, so every part length
				// computed in readCurves is zero or more.
				checkOffsets(offsetList, numPoints);
				List<IDirectPositionList> dpList = readCurves(m_buffer, numPoints, offsetList, type);
				List<Curve> curveList = new ArrayList<Curve>(dpList.size());
				for(IDirectPositionList dpl : dpList) {
					curveList.add(new Curve(m_spatialInfo, new LineString(m_spatialInfo, dpl)));
				}
				geometry = new MultiCurve(m_spatialInfo, curveList);
			}
			break;
		case POLYGON:
		case POLYGON_Z:
		case POLYGON_M:
			{
				if(!checkFilter(m_buffer, filter)) {
					return null;
				}
				readRemainderOfGeometry(fileChannel, channelPosition, m_buffer, bytesLeftInRecord);
				int numParts = m_buffer.getInt();
				int numPoints = m_buffer.getInt();
				checkCount(numParts, m_buffer.remaining() / 4);
				int[] offsetList = readOffsets(m_buffer, numParts);
				checkCount(numPoints, m_buffer.remaining() / 16);
				checkOffsets(offsetList, numPoints);
				List<IDirectPositionList> dpList = readCurves(m_buffer, numPoints, offsetList, type);
				geometry = buildPolygons(m_spatialInfo, dpList);
			}
			break;
		default:
			// Reached only by MULTIPATCH, the one type with no case above.
			throw new UnsupportedGeometryTypeException(type);
		}
		return geometry;
	}
	
	/**
	 * When nothing is left the whole record is already loaded and the buffer position is kept.
	 * Otherwise the remainder overwrites the buffer from index 0; it fits because the buffer holds
	 * at least the full content length.
	 */
	private static void readRemainderOfGeometry(IFileChannel fileChannel, long channelPosition, ByteBuffer buffer, int bytesLeftInRecord) throws IOException {
		if(bytesLeftInRecord != 0) {
			buffer.clear();
			buffer.limit(bytesLeftInRecord);
			if(fileChannel.read(buffer, channelPosition) < bytesLeftInRecord) {
				throw new IOException("Shape record cut short at " + channelPosition);
			}
			buffer.rewind();
		}
	}
	
	/**
	 * With no filter the 32-byte box is still skipped so the buffer stays aligned with the next
	 * field.
	 */
	private static boolean checkFilter(ByteBuffer buffer, ShapeEnvelopeIntersectsFilter filter) {
		if(filter == null) {
			IOUtilities.skipBytes(buffer, 32);
			return true;
		}
		DoubleRect bounds = new DoubleRect(buffer.getDouble(), buffer.getDouble(), buffer.getDouble(), buffer.getDouble());
		return filter.accept(bounds);
	}
	
	private static void checkCount(int count, int maxCount) throws IOException {
		// maxCount is derived from the bytes left in the buffer, so a count that passes can always
		// be read without underflow.
		if((count < 0) || (count > maxCount)) {
			throw new IOException("Invalid count in shape record: " + count);
		}
	}
	
	private static void checkOffsets(int[] offsetList, int numPoints) throws IOException {
		// Example: offsets [0, 3, 3] with 5 points pass and give parts of 3, 0 and 2 points, while
		// [0, 4, 2] fails.
		int previous = 0;
		for(int offset : offsetList) {
			if((offset < previous) || (offset > numPoints)) {
				throw new IOException("Invalid part offset in shape record: " + offset);
			}
			previous = offset;
		}
	}
	
	private static int[] readOffsets(ByteBuffer buffer, int numParts) {
		int[] result = new int[numParts];
		for(int n=0; n<numParts; n++) {
			result[n] = buffer.getInt();
		}
		return result;
	}
	
	private static DirectPosition readPoint(ByteBuffer buffer, ShapeGeometryType type) {
		DirectPosition result = new DirectPosition(buffer.getDouble(), buffer.getDouble());
		if(type.hasZ()) {
			result.setZ(buffer.getDouble());
		}
		// The M value is optional in the record, so it is read only if bytes remain past Z.
		if(type.hasM() && (buffer.remaining() != 0)) {
			double m = buffer.getDouble();
			if(m >= MIN_M_VALUE) {
				result.setM(new MValue(m));
			}
		}
		return result;
	}
	
	/**
	 * The buffer holds all XY pairs first, then, if present, a 16-byte Z range followed by the Z
	 * values, then a 16-byte M range followed by the M values. The M array is created only when a
	 * valid M appears, so a PolylineM whose M values are all no data comes back as a plain XY
	 * array.
	 */
	private static IDirectPositionList readPoints(ByteBuffer buffer, int numPoints, ShapeGeometryType type) {
		double[] xArray = new double[numPoints];
		double[] yArray = new double[numPoints];
		double[] zArray = null;
		MValue[] mArray = null;
		for(int n=0; n<numPoints; n++) {
			xArray[n] = buffer.getDouble();
			yArray[n] = buffer.getDouble();
		}
		if(type.hasZ()) {
			IOUtilities.skipBytes(buffer, 16);
			zArray = new double[numPoints];
			for(int n=0; n<numPoints; n++) {
				zArray[n] = buffer.getDouble();
			}
		}
		if(type.hasM() && (buffer.remaining() != 0)) {
			IOUtilities.skipBytes(buffer, 16);
			for(int n=0; n<numPoints; n++) {
				double m = buffer.getDouble();
				if(m >= MIN_M_VALUE) {
					if(mArray == null) {
						mArray = new MValue[numPoints];
					}
					mArray[n] = new MValue(m);
				}
			}
		}
		if((zArray == null) && (mArray == null)) {
			return new XYDirectPositionArray(xArray, yArray, numPoints);
		} else {
			return new DirectPositionArray(xArray, yArray, zArray, mArray, numPoints);
		}
	}
	
	private static List<IDirectPositionList> readCurves(ByteBuffer buffer, int numPoints, int[] offsetList, ShapeGeometryType type) {
		// With Z or M, every part's XY pairs come before the Z and M blocks, so all points are
		// read at once and then split into parts. Otherwise each part's points are contiguous and
		// are read directly.
		if(type.hasZ() || type.hasM()) {
			IDirectPositionList pts = readPoints(buffer, numPoints, type);
			int numParts = offsetList.length;
			List<IDirectPositionList> result = new ArrayList<IDirectPositionList>(numParts);
			IDirectPositionIterator pointIterator = pts.getDirectPositionIterator();
			DirectPosition tmp = new DirectPosition();
			for(int p=0; p<numParts; p++) {
				final int pointsToRead;
				// The last part runs to numPoints, and each other part runs to the next offset;
				// offsets [0, 4] with 10 points give parts of 4 and 6 points.
				if(p == (numParts-1)) {
					pointsToRead = numPoints-offsetList[p];
				} else {
					pointsToRead = offsetList[p+1]-offsetList[p];
				}
				IDirectPositionList curSegment = new DirectPositionArray(pointsToRead);
				for(int i=0; i<pointsToRead; i++) {
					curSegment.add(pointIterator.nextDirectPosition(tmp));
				}
				result.add(curSegment);
			}
			return result;
		} else {
			int numParts = offsetList.length;
			List<IDirectPositionList> result = new ArrayList<IDirectPositionList>(numParts);
			for(int p=0; p<numParts; p++) {
				final int pointsToRead;
				if(p == (numParts-1)) {
					pointsToRead = numPoints-offsetList[p];
				} else {
					pointsToRead = offsetList[p+1]-offsetList[p];
				}
				result.add(readPoints(buffer, pointsToRead, type));
			}
			return result;
		}
	}
	
	private static MultiPolygon buildPolygons(SpatialInfo spatialInfo, List<IDirectPositionList> dpList) {
		List<Ring> outerRings = new ArrayList<Ring>();
		List<Ring> innerRings = new ArrayList<Ring>();
		for(IDirectPositionList dpl : dpList) {
			// Parts with 3 or fewer points are dropped without error.
			if(dpl.size() > 3) {
				// Build the ring and classify the orientation
				DirectPosition firstPt = dpl.getDirectPosition(0, new DirectPosition());
				DirectPosition lastPt = dpl.getDirectPosition(dpl.size()-1, new DirectPosition());
				// An unclosed part is closed by appending its first point.
				if(!firstPt.equalsXY(lastPt)) {
					dpl.add(firstPt);
				}
				Ring ring = new Ring(spatialInfo, new LineString(spatialInfo, dpl));
				GeometryUtilities.Orientation orientation = GeometryUtilities.orientation(dpl);
				// Clockwise rings become outer rings; counter-clockwise and unknown orientations
				// become hole candidates.
				switch(orientation) {
				case CLOCKWISE:
					outerRings.add(ring);
					break;
				case UNKNOWN:
				case COUNTER_CLOCKWISE:
					innerRings.add(ring);
					break;
				}
			}
		}
		
		// Now build the hole list for each outer ring
		List<List<Ring>> innerRingHolder = new ArrayList<List<Ring>>(outerRings.size());
		// innerRingHolder is kept parallel to outerRings by index, one hole list per outer ring.
		for(int n=0; n<outerRings.size(); n++) {
			innerRingHolder.add(new ArrayList<Ring>());
		}
		for(Ring innerRing : innerRings) {
			int index = 0;
			int foundIndex = -1;
			for(Ring outerRing : outerRings) {
				// A hole goes to the first outer ring whose envelope contains the hole's envelope
				// and which contains the hole's start position.
				if(outerRing.getEnvelope().contains(innerRing.getEnvelope())) {
					if(outerRing.contains(innerRing.getStartPosition())) {
						foundIndex = index;
						break;
					}
				}
				index++;
			}
			if(foundIndex != -1) {
				innerRingHolder.get(foundIndex).add(innerRing);
			} else {
				// A hole that fits no outer ring becomes an outer ring with no holes, and later
				// holes may then be assigned to it.
				outerRings.add(innerRing);
				innerRingHolder.add(new ArrayList<Ring>());
			}
		}
		int index = 0;
		List<Polygon> polygonList = new ArrayList<Polygon>(outerRings.size());
		for(Ring outerRing : outerRings) {
			// The running index pairs each outer ring with its hole list in the parallel list.
			polygonList.add(new Polygon(spatialInfo, outerRing, innerRingHolder.get(index++)));
		}
		return new MultiPolygon(spatialInfo, polygonList);
	}
}
