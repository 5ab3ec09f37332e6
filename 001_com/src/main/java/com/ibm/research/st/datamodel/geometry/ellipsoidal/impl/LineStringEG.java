/*
 * A path made of consecutive line segments, built either from a point list (one short segment per
 * adjacent pair) or from a copy of an existing segment list. Equality and hashing work on the
 * inherited point sequence, so point order matters and a reversed string differs. reverse walks
 * the segments backwards and reverses each one. serialize puts a type id and a version byte in
 * front of the serialized segment list, and deserialize reads that layout back.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.algorithms.hashing.eg.GeoHashEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineStringEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * An implementation of <code>ILineStringEG</code>.
 * This is a kind of <code>IPathEG</code> where all the <code>ISegmentEG</code> are <code>ILineSegmentEG</code>.
 * </p>
 *
 */
public class LineStringEG extends PathEG implements ILineStringEG {
	
	private static final long serialVersionUID = 3750854333648331740L;
	
	/**
	 * Segments are kept in path order; getSegments returns this list itself rather than a copy, so
	 * changes to the returned list alter the line string.
	 */
	protected ArrayList<ILineSegmentEG> lineSegments;

	/**
	 * Constructs a line string connecting consecutive points with line segments.
	 * @param points
	 */
	public LineStringEG(List<? extends IPointEG> points) {
		// At least two points are needed; three points p0, p1, p2 give two segments, p0→p1 and
		// p1→p2.
		if (points.size()<2) {
			throw new IllegalArgumentException("A line string can only be constructed with more than one point.");
		}
		ArrayList<ILineSegmentEG> temp = new ArrayList<ILineSegmentEG>();
		int numberOfSegments = points.size()-1;
		for (int i=0;i<numberOfSegments;i++) {
			ILineSegmentEG segment = new LineSegmentEG(points.get(i), points.get(i+1));
			temp.add(segment);
		}
		lineSegments = temp;
	}

	/**
	 * This is here because serialization needs it, but it's not particularly safe to use.
	 */
	protected LineStringEG() {
		
	}

	/**
	 * Construct <code>LineStringEG</code> from a list of <code>ILineSegmentEG</code>
	 * @param lineSegments
	 */
	public LineStringEG(ArrayList<? extends ILineSegmentEG> lineSegments) {
		
		// The list is copied, so later changes to the caller's list don't reach this object; the
		// segment objects themselves are shared.
		this.lineSegments = new ArrayList<ILineSegmentEG>(lineSegments);
	}

	@Override
	public List<ILineSegmentEG> getSegments() {
		return lineSegments;
	}

	@Override
	public ILineSegmentEG getSegment(int i) {
		return getSegments().get(i);
	}

	@Override
	public ILineStringEG reverse() {
		ArrayList<ILineSegmentEG> reverseSegments = new ArrayList<ILineSegmentEG>();
		
		// Segments are taken last to first and each is reversed, so the new path starts at the old
		// end point.
		for (int i=getSegments().size()-1;i>=0;i--) {
			ILineSegmentEG seg = getSegments().get(i);
			reverseSegments.add(seg.reverse());
		}
		return new LineStringEG(reverseSegments);
	}

	@Override
	public String toString() {
		String str = getClass().getSimpleName() + ": segments=";
		List<? extends ISegmentEG> segments = getSegments();
		str+= segments.toString();
		return str;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o==null || !(o instanceof LineStringEG)) {
			return false;
		}
		
		if (this==o) {
			return true;
		}
		
		LineStringEG that = (LineStringEG) o;
		
		List<IPointEG> thisPoints = getPoints();
		List<IPointEG> thatPoints = that.getPoints();
		// Strings are equal only when they have the same number of points and the points match
		// position by position.
		if (thisPoints.size()!=thatPoints.size()) {
			return false;
		}
		
		boolean result = true;
		for (int i=0;i<thisPoints.size();i++) {
			if (!thisPoints.get(i).equals(thatPoints.get(i))) {
				result = false;
				break;
			}
		}
		
		return result;
	}

	/**
	 * <p>
	 * The hash code of a <code>LineStringEG</code> is computed from an array of the hash codes of the
	 * number hash encoding of the individual points of the <code>LineStringEG</code>.
	 * </p>
	 * 
	 *  <p>Hashes are not equal to reversed LineStringEG hashes.</p>
	 */
	@Override
	public int hashCode() {
		
		List<IPointEG> thisPoints = getPoints();
		int[] hashes = new int[thisPoints.size()];
		
		GeoHashEG geoHash = GeoHashEG.getInstance();
		for (int i=0;i<hashes.length;i++) {
			// Each point's GeoHashEG number encoding is hashed, and Arrays.hashCode combines them
			// in order.
			hashes[i] = geoHash.numberHashEncode(thisPoints.get(i)).hashCode();
		}
		
		return Arrays.hashCode(hashes);
	}
	
	public <T> T setAsOperandAndComputeResultOf(IUnaryExpression<T> operation) throws STException {
		return operation.computeResult(this);
	}
	
	public <T> IUnaryExpression<T> setAsFirstOperandOf(IBinaryExpression<T> expression) throws STException {
		IUnaryExpression<T> ue = expression.setFirstOperand(this);
		return ue;
	}

	@Override
	public ILineStringEG mutate(IGeometryFactoryEG gfact) {
		
		// Only the point list reaches the factory, so the rebuild depends on the factory's own
		// segment choice.
		return gfact.createLineString(getPoints());
	}

	@Override
	public String getGeometryType() {
		return "LineString";
	}

	@Override
	public byte[] serialize() {
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		byte[] segmentListSer = SerializationUtil.serializeNonAcceleratedSegmentList(getSegments());
		// The 5 header bytes are a 4-byte type id and 1 version byte, followed by the segment-list
		// bytes.
		ByteBuffer buf = ByteBuffer.allocate(5+segmentListSer.length);
		buf.putInt(geomType);
		buf.put((byte)0); // Version number
		buf.put(segmentListSer);
		return buf.array();
	}

	public static LineStringEG deserialize(ByteBuffer buf) {
		buf.getInt(); // geometry type
		buf.get(); // version number
		List<? extends ISegmentEG> segments = SerializationUtil.deserializeSegmentList(buf,false);
		// The segment-list constructor takes an ArrayList and copies it, hence the cast.
		return new LineStringEG((ArrayList<LineSegmentEG>)segments);
	}

	public static LineStringEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}

}
