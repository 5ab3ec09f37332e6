/*
 * Wraps one concrete segment chosen at construction: a short segment, a long segment, or a half
 * elliptic arc through a via point. Every geometric query is forwarded to it. isLongSegment and
 * getGeometryType are derived from the concrete type of that delegate. serialize writes a type id,
 * a version byte and a kind byte (0 short, 1 long, 2 via-point arc), followed by two serialized
 * points. deserialize reverses this and rebuilds an arc's end point from the start point.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ICurveEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.util.LatLongUtil;

import java.nio.ByteBuffer;

/**
 * <p>
 * Provides a proxy implementation of <code>ISegmentEG</code>.
 * If the segment is requested as a long segment, a <code>LongLineSegmentEG</code> is used
 * for the implementation; otherwise a <code>ShortLineSegmentEG</code> is used.
 * <br/>
 * A segment defined through a via point is implemented by a <code>HalfEllipticArcEG</code>.
 * </p>
 *
 */
public class LineSegmentEG extends AbstractSegmentEG implements ILineSegmentEG{
	
	
	private static final long serialVersionUID = 7072500428957501724L;
	/**
	 * Set by every public constructor and by the protected wrapping one, but left null by the
	 * no-argument constructor; every forwarding method dereferences it.
	 */
	protected ILineSegmentEG proxiedSegment;
	
	/**
	 * Used by deserialize to wrap a delegate it has already built.
	 */
	protected LineSegmentEG(ILineSegmentEG segment) {
		proxiedSegment = segment;
	}
	
	public LineSegmentEG(IPointEG start, IPointEG end) {
		this(start,end,false);
	}
	
	public LineSegmentEG(IPointEG startPoint,IPointEG endPoint, boolean isLongSegment) {
		if(!isLongSegment) {
			proxiedSegment = new ShortLineSegmentEG(startPoint,endPoint);
		}
		else {
			proxiedSegment = new LongLineSegmentEG(startPoint,endPoint);
		}
	}

	public LineSegmentEG(final IPointEG startPoint, final IPointEG endPoint, final IPointEG viaPoint) {
		proxiedSegment = new HalfEllipticArcEG(startPoint,endPoint,viaPoint);
	}

	/**
	 * This is here because serialization needs it, but it's not particularly safe.
	 */
	protected LineSegmentEG() {
		
	}

	public IPointEG getStartPoint() {
		// Endpoints are reached by casting the delegate to ICurveEG.
		return ((ICurveEG)proxiedSegment).getStartPoint();
	}

	public IPointEG getEndPoint() {
		return ((ICurveEG)proxiedSegment).getEndPoint();
	}

	public IPointEG getMidPoint() throws STException {
		return proxiedSegment.getMidPoint();
	}

	public double getLength() {
		return proxiedSegment.getLength();
	}

	public double getAzimuth() {
		return proxiedSegment.getAzimuth();
	}

	public double[] getExtentsLatitude() {
		return proxiedSegment.getExtentsLatitude();
	}

	public double[] getExtentsLongitude() {
		return proxiedSegment.getExtentsLongitude();
	}

	public IBoundingBoxEG getBoundingBox() throws STException {
		return ((IGeometryEG)proxiedSegment).getBoundingBox();
	}

	public ILineSegmentEG reverse() {
		// Returns the delegate's own reversal rather than wrapping it in a new LineSegmentEG.
		return proxiedSegment.reverse();
	}

	public boolean hasNorthPole() {
		return proxiedSegment.hasNorthPole();
	}

	public boolean hasSouthPole() {
		return proxiedSegment.hasSouthPole();
	}

	public boolean hasAPole() {
		return proxiedSegment.hasAPole();
	}

	public boolean isDegenerate() {
		return proxiedSegment.isDegenerate();
	}

	public boolean isValid() throws STException{
		return proxiedSegment.isValid();
	}
	
	@Override
	public String toString() {
		return proxiedSegment.toString();
	}
	
	@Override
	public int hashCode() {
		return proxiedSegment.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj==null) return false;
		
		if(obj instanceof LineSegmentEG) {
			// Only another LineSegmentEG can be equal, and then the two delegates decide; hashCode
			// likewise defers to the delegate, so the two stay consistent.
			return ((LineSegmentEG)obj).proxiedSegment.equals(this.proxiedSegment);
		}
		
		return false;
	}

	public <T> IUnaryExpression<T> setAsFirstOperandOf(IBinaryExpression<T> expression) throws STException {
		return expression.setFirstOperand(this);
	}

	public <T> T setAsOperandAndComputeResultOf(IUnaryExpression<T> operation) throws STException {
		return operation.computeResult(this);
	}

	public boolean isLongSegment() {
		// True only when the delegate is a LongLineSegmentEG; this also picks the geometry type
		// and the kind byte.
		return proxiedSegment instanceof LongLineSegmentEG;
	}

	public ILineSegmentEG mutate(IGeometryFactoryEG gfact) {
		return proxiedSegment.mutate(gfact);
	}

	@Override
	public String getGeometryType() {
		if (isLongSegment()) {
			return "LongLineSegment";
		} else {
			return "LineSegment";
		}
	}

	@Override
	public byte[] serialize() {
		
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		byte[] startPointSer = getStartPoint().serialize();
		byte[] endPointSer = getEndPoint().serialize();
		// The 6 header bytes are a 4-byte type id, 1 version byte and 1 kind byte.
		ByteBuffer buf = ByteBuffer.allocate(6 + startPointSer.length + endPointSer.length);
		buf.putInt(geomType);
		buf.put((byte) 0); // Version number
		byte b = 0;
		// The via-point check comes first, so an arc is tagged 2 whatever isLongSegment reports.
		if (this.proxiedSegment instanceof HalfEllipticArcEG) {
			b = 2;
		} else if (isLongSegment()) {
			b=1;
		}
		buf.put(b);
		buf.put(startPointSer);
		// For an arc, the via point's bytes take the place of the end point's bytes, which the
		// buffer size was computed from.
		if (b==2) {
			HalfEllipticArcEG halfArc = (HalfEllipticArcEG) this.proxiedSegment;
			buf.put(halfArc.getViaPoint().serialize());
		} else {
			buf.put(endPointSer);
		}
		return buf.array();
	}

	public static LineSegmentEG deserialize(ByteBuffer buf) {
		buf.getInt(); // geometry type
		buf.get(); // version number
		// Kind 0 gives a short segment, 1 a long one, and any other value the via-point arc.
		int segmentType = buf.get();
		
		PointEG startPoint = PointEG.deserialize(buf);
		PointEG endPoint = PointEG.deserialize(buf);
		ILineSegmentEG proxiedSegment;
		if (segmentType == 1) {
			proxiedSegment = new LongLineSegmentEG(startPoint, endPoint);
		} else if (segmentType == 0) {
			proxiedSegment = new ShortLineSegmentEG(startPoint, endPoint);
		} else {
			// The second serialized point is the via point; the end point is the start point's antipode.
			IPointEG viaPoint = endPoint;
			IPointEG antiStartPoint = LatLongUtil.getAntipodalPoint(startPoint.getLatitude(), startPoint.getLongitude());
			endPoint = new PointEG();
			endPoint.set(antiStartPoint.getLatitude(), antiStartPoint.getLongitude());
			proxiedSegment = new HalfEllipticArcEG(startPoint, endPoint, viaPoint);
		}
		// The rebuilt delegate is wrapped through the protected constructor, so no kind decision
		// is repeated.
		return new LineSegmentEG(proxiedSegment);
	}
	
	public static LineSegmentEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}
}
