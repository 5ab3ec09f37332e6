package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ICurveEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILinearRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPathEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A linear ring on the ellipsoid. This class is closely modeled after {@link LineStringEG}.
 * It is the implementation class behind the ILinearRingEG interface.
 *
 */
public class LinearRingEG extends LineStringEG implements ILinearRingEG {

	private static final long serialVersionUID = -9081322111655721812L;

	/**
	 * Construct a LinearRingEG from the given {@link List} of points on the
	 * ellipsoid
	 * 
	 * @param points The list of points on the ellipsoid to use to construct the LinearRingEG
	 */
	public LinearRingEG(List<? extends IPointEG> points) {
		super(closePoints(points));
	}
	
	/**
	 * Construct a LinearRingEG from the given {@link ArrayList} of
	 * {@link ILineSegmentEG}s
	 * 
	 * @param segments The {@link ArrayList} of {@link ILineSegmentEG} segments to use
	 * to construct the LinearRingEG
	 */
	public LinearRingEG(ArrayList<? extends ILineSegmentEG> segments) {
		super(segments);
	}
	
	protected LinearRingEG() {
	    
	}

	/**
	 * Determines whether this linear ring on the ellipsoid is a valid closed ring: it must be a valid
	 * line string, the last point of the ring must be equal to the first point of the ring, and the
	 * ring must not intersect itself.
	 * 
	 * @return true if the linear ring on the ellipsoid is valid, false otherwise
	 * @throws STException Thrown if this method is unable to compute whether the LinearRingEG is valid
	 */
	@Override
	public boolean isValid() throws STException {

	    if (!super.isValid()) {
	        return false;
	    }
	    
		// Ring closure is checked on segment endpoints: the start of segment 0 against the end of
		// the last segment. This line indexes segment 0, so it runs only after the line-string
		// check has passed.
		IPointEG startPoint = ((ICurveEG)getSegment(0)).getStartPoint();
		IPointEG endPoint = ((ICurveEG)getSegment(getNumberOfSegments()-1)).getEndPoint();
		
		if (!startPoint.equals(endPoint)) {
			return false;
		}

		// If we pass the above tests, let's run the real test -- no segments can intersect
		return isNonSelfIntersecting();
	}
	
	/**
	 * Returns a LinearRingEG with all of its segments reversed, the start point becomes the end point,
	 * the end point becomes the start point
	 * 
	 * @return an LinearRingEG with all of its segments reversed
	 */
	@Override
	public ILinearRingEG reverse() {

		// Walking the segments backwards and reversing each one keeps the chain connected. For
		// example, A→B, B→C, C→A becomes A→C, C→B, B→A.
		ArrayList<ILineSegmentEG> reverseSegments = new ArrayList<ILineSegmentEG>();
		for (int i = getSegments().size()-1; i >= 0; i--) {
			ILineSegmentEG seg = getSegments().get(i);
			reverseSegments.add((ILineSegmentEG) seg.reverse());
		}

		return new LinearRingEG(reverseSegments);
	}

	@Override
	public boolean equals(Object o) {
		// Only another LinearRingEG can be equal. A ring traced from a different starting vertex
		// still counts as equal.
		if (o == null || !(o instanceof LinearRingEG)) {
			return false;
		}

		if (this == o) {
			return true;
		}

		LinearRingEG that = (LinearRingEG)o;

		// draw double circles, see if this contains that in one of them.

		if (getNumberOfSegments() != that.getNumberOfSegments()) {
			return false;
		}
		
		// Make a double line-string of this.
		ArrayList<ILineSegmentEG> twiceThisSegments = new ArrayList<ILineSegmentEG>(this.getSegments());
		
		// Doubling the segments makes every rotation of this ring a contiguous run. For example,
		// A,B,C,A,B,C contains both B,C,A and C,A,B.
		twiceThisSegments.addAll(this.getSegments());

		IPathEG doubledUpLineString = new LineStringEG(twiceThisSegments);
		boolean result = doubledUpLineString.containsPath(that);

		return result;
	}

	@Override
	public int hashCode() {
		// XOR of the segment hashes ignores order, so rotations that equals() accepts get the same
		// hash. A ring with no segments hashes to 0.
		int hash = 0;

		for (int i = 0; i < this.getNumberOfSegments(); i++) {
			hash ^= (this.getSegment(i).hashCode());
		}

		return hash;
	}


	@Override
	public <T> T setAsOperandAndComputeResultOf(IUnaryExpression<T> expression)
			throws STException {
		return expression.computeResult(this);
	}

	@Override
	public <T> IUnaryExpression<T> setAsFirstOperandOf(IBinaryExpression<T> expression) throws STException {
		IUnaryExpression<T> ue = expression.setFirstOperand(this);
		return ue;
	}
	
	@Override
	public ILinearRingEG mutate(IGeometryFactoryEG gfact) {
		return gfact.createLinearRing(getPoints());
	}

	@Override
	public ILinearRingEG getNonDegenerateRing() {
		// Degenerate segments are dropped. Returns null when none remain.
		ArrayList<ILineSegmentEG> segments = new ArrayList<ILineSegmentEG>();
		for (ILineSegmentEG seg : getSegments()) {
			if (!seg.isDegenerate()) {
				segments.add(seg);
			}
		}
		
		if (segments.size() == 0) {
			return null;
		}
		
		ILinearRingEG r = new LinearRingEG(segments);
		return r;
	}

	@Override
	public String getGeometryType() {
		return "LinearRing";
	}
	
	@Override
	public byte[] serialize() {

		// Layout is a 4-byte geometry type id, one attribute byte (always 0), then the segment
		// list. deserialize reads them in the same order.
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		byte[] segmentListSer = SerializationUtil.serializeNonAcceleratedSegmentList(getSegments());
		
		ByteBuffer buf = ByteBuffer.allocate(4 + 1 + segmentListSer.length);
		buf.putInt(geomType);
		buf.put((byte) 0); // no LineStringEG attributes are present in ser format
		buf.put(segmentListSer);
		
		return buf.array();
	}
	
	/**
	 * Expects buf at the start of a ring record as written by serialize. It leaves buf just past
	 * that record, so callers can read what follows. The type id is read but not checked.
	 */
	public static LinearRingEG deserialize(ByteBuffer buf) {
		
		// skip geometry type and attribute byte
		buf.getInt();
		buf.get();
		
		List<? extends ISegmentEG> segments = SerializationUtil.deserializeSegmentList(buf, false);
		return new LinearRingEG((ArrayList<? extends ILineSegmentEG>) segments);
	}
	
	public static LinearRingEG deserialize(byte[] b) {
		
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);		
	}
 	
}
