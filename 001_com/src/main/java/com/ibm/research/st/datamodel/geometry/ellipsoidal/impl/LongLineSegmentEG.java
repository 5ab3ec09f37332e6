package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STConstants;
import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.algorithms.topology.projections.IPointProjectionAlgorithm;
import com.ibm.research.st.algorithms.topology.projections.PointProjBetweenEllipsoidAndExtendedSphere;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ICurveEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.ILineSegmentSG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.IPointSG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.impl.LineSegmentSG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.impl.PointSG;
import com.ibm.research.st.util.DoubleUtil;
import com.ibm.research.st.util.LatLongUtil;

import java.nio.ByteBuffer;

/**
 * A LongLineSegment is a {@link ILineSegmentEG} that actually represents the longer arc on an extended sphere, i.e.
 * instead of representing a geodesic arc on the ellipsoid from the start point to the end point it is used
 * to represent an arc on the extended sphere between the end point and the start point. This longer arc
 * is drawn on 'the other side' of the ellipsoid. 
 *
 */
public class LongLineSegmentEG extends AbstractSegmentEG implements ILineSegmentEG {
	private static final long serialVersionUID = 6077424146466052055L;
	
	/**
	 * Short arc between the same endpoints. Endpoints, azimuth, midpoint, longitude extents,
	 * equality and hashing all derive from it.
	 */
	ILineSegmentEG shortLineSegment;
	/**
	 * Filled in by getMidPoint on its first successful call.
	 */
	IPointEG midPoint = null;
	
	/**
	 * Constructs the LongLineSegmentEG using two IPointEG objects (a start and an end point).
	 * Note that P1, P2 here represent the geodesic arc on the ellipsoid from P1 to P2. However
	 * but this class is used to represent the long line segment (arc), i.e. the arc
	 * on extended sphere, between start and end
	 * 
	 * @param startPoint The start point
	 * @param endPoint The end point
	 * 
	 * @see ShortLineSegmentEG
	 */
	public LongLineSegmentEG(IPointEG startPoint, IPointEG endPoint) {
		// The endpoints go both to the superclass fields, which getLength, isValid and the pole
		// tests read, and to shortLineSegment. Both must hold the same points.
		super(startPoint, endPoint);
		
		// Equal endpoints are rejected, so every instance built here has distinct endpoints.
		if (startPoint.equals(endPoint)) {
			throw new IllegalArgumentException("start and end points must not be equal");
		}
		
		shortLineSegment = new ShortLineSegmentEG(startPoint, endPoint);
	}
	
	protected LongLineSegmentEG() {
		
	}

	/**
	 * Returns azimuth, in radians between 0 and 2 PI, where north is zero and clockwise
	 * around the compass rose, from the start point to the end point
	 * 
	 * @return the azimuth, in radians, from the start point to the end point
	 */
	@Override
	public double getAzimuth() {
		
		// The long arc leaves the start point opposite to the short arc, so π is added and one
		// turn removed past 2π. For example, a short azimuth of 3π/2 gives 5π/2, returned as π/2.
		// A short azimuth of exactly π gives 2π, which is kept.
		double result = shortLineSegment.getAzimuth();
		// Now add pi
		result += Math.PI;
		// If we got over 360 degrees, subtract 360 degrees.
		if (result > 2*Math.PI) {
			result -= 2*Math.PI;
		}
		return result;
	}

	/**
	 * Returns the start point of this long segment
	 * 
	 * @return the start IPointEG
	 */
	@Override
	public IPointEG getStartPoint() {
		return ((ICurveEG) shortLineSegment).getStartPoint();
	}
	
	/**
	 * Returns the end point of this long segment
	 * 
	 * @return the end IPointEG
	 */
	@Override
	public IPointEG getEndPoint() {
		return ((ICurveEG) shortLineSegment).getEndPoint();
	}
	
	/**
	 * Returns the midpoint of the line segment, i.e. a point P such that the distance from the start point
	 * to P along the arc is equal to the distance from the end point to P. As this class
	 * represents the "long" line segment, the midpoint of this segment is the antipode of the
	 * midpoint of the corresponding short line segment.
	 * 
	 * @return the midpoint of the line segment
	 * @throws STException thrown if this method is unable to compute the midpoint of this LongLinesegmentEG
	 */
	@Override
	public IPointEG getMidPoint() throws STException {
		// Computed once and cached. If the short segment's midpoint throws STException, nothing is
		// cached.
		if (midPoint == null) {
			
			IPointEG antimidPoint = shortLineSegment.getMidPoint();

			midPoint = LatLongUtil.getAntipodalPoint(
					antimidPoint.getLatitude(),antimidPoint.getLongitude());
		}
		
		return midPoint;
	}

	/**
	 * Returns the length of the longer arc from the start point to the end point on the extended reference ellipsoid
	 * 
	 * @return the length of the long line segment
	 */
	@Override
	public double getLength() {
		// This is a full circle of circumference 2π·r0 minus the short arc. For example, a short
		// distance d gives 2π·r0 − d, so a shorter short arc yields a longer long arc.
		double length = 2 * Math.PI * STConstants.DEFAULT_DATUM.r0 - STConstants.DEFAULT_METRIC.distance(startPoint, endPoint);
		return length;
	}
	
	/**
	 * Reverse the line segment, swap the start and the end points
	 * 
	 * @return the reversed line segment
	 */
	@Override
	public ILineSegmentEG reverse() {
		ILineSegmentEG result = new LongLineSegmentEG(getEndPoint(), getStartPoint());
		return result;
	}

	/**
	 * Get the minimum and maximum latitudinal extents of this segment. For Long Line Segment the minimum and
	 * maximum latitudinal extents are those of the long arc on the extended sphere, mapped back to the
	 * ellipsoid.
	 * 
	 * @return the minima and maxima latitude extents in a double array with the minimum at index zero and the
	 * maximum at index 1.
	 */
	@Override
	public double[] getExtentsLatitude() {
		
		double[] extentsLat = new double[2];
		// Latitude extents are taken on the extended sphere, where the long arc is drawn, then
		// mapped back. Only the latitude of the mapped-back points is read, so the 0.0 longitude
		// passed in does not reach the result.
		IPointProjectionAlgorithm<IPointEG, IPointSG> pointProj = new PointProjBetweenEllipsoidAndExtendedSphere();
		IPointSG pt1 = pointProj.getPointForwardDirection(getStartPoint());
		IPointSG pt2 = pointProj.getPointForwardDirection(getEndPoint());
		ILineSegmentSG lsSphere = new LineSegmentSG(pt1,pt2,true);
		double[] extentsLatOnSphere = lsSphere.getExtentsLatitude();
		IPointSG sgpt = new PointSG(extentsLatOnSphere[0], 0.0);
		IPointEG pt3 = pointProj.getPointReverseDirection(sgpt);
		sgpt = new PointSG(extentsLatOnSphere[1], 0.0);
		IPointEG pt4 = pointProj.getPointReverseDirection(sgpt);
		extentsLat[0] = pt3.getLatitude();
		extentsLat[1] = pt4.getLatitude();
		return extentsLat;
	}

	/**
	 * Get the minimum and maximum longitudinal extents of this segment. For Long Line Segment the minimum and
	 * maximum longitudinal extents are those of the Short Line Segment but their values are inverted. For e.g.
	 * the minimum longitudinal extent of the Short Line Segment is now the maximum longitudinal extent of the
	 * Long Line Segment and the maximum longitudinal extent of the Short Line Segment is now the minimum
	 * longitudinal extent of the Long Line Segment.
	 * 
	 * @return the minima and maxima longitudinal extents in a double array with the minimum at index zero and
	 * the maximum at index 1.
	 */
	@Override
	public double[] getExtentsLongitude() {
		// The long arc covers the rest of the circle in longitude, so the short range's bounds
		// swap roles. For example, short extents [10, 20] become [20, 10], read as running east
		// from 20 round to 10. The array from shortLineSegment is swapped in place and returned.
		double[] extent = shortLineSegment.getExtentsLongitude();
		double temp = extent[1];
		extent[1] = extent[0];
		extent[0] = temp;
		return extent;
	}
	
	/**
	 * Determines whether a line segment is valid, and satisfies two criteria:
	 * <ol>
	 * <li>the start point and the end point are valid</li>
	 * <li> the start point and end point of the segment are neither equal nor antipodal (in which case
	 * an infinite number of geodesics can be drawn between the antipodal start and end points)</li>
	 * </ol>
	 * @return true if both end points are valid and are neither equal nor antipodal, false otherwise
	 * @throws STException thrown if this method is unable to compute whether the LineSegmentEG is valid.
	 */
	@Override
	public boolean isValid() throws STException {
		// Antipodal endpoints are rejected because the short arc between them is not unique, so
		// neither is its long complement.
		boolean result = startPoint.isValid() && endPoint.isValid() && 
				!startPoint.equals(endPoint) &&
				!LatLongUtil.arePointsAntipodal(startPoint.getLatitude(), startPoint.getLongitude(), 
						endPoint.getLatitude(), endPoint.getLongitude());
				
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equal only to another LongLineSegmentEG with an equal short segment. It is never equal
		// to a short segment with the same endpoints.
		if (o == null || !(o instanceof LongLineSegmentEG)) {
			return false;
		}
		
		LongLineSegmentEG lls = (LongLineSegmentEG) o;
		if (!lls.shortLineSegment.equals(this.shortLineSegment)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * This is consistent with equals: equal short segments give equal complemented hashes.
	 */
	@Override
	public int hashCode() {
		
		// Make the result different from the short line segment's result.
		int hash = ~shortLineSegment.hashCode();
	
		return hash;
	}

	/**
	 * A long line segment is never degenerate.
	 * 
	 * @return always false
	 */
	@Override
	public boolean isDegenerate() {
		return false;
	}
	
	/**
	 * Determines whether this Line Segment has a North Pole
	 * 
	 * @return true if one of its endpoints is on the latitude line equal to 90 degrees;
	 * or if the absolute value of the shortest signed longitude difference between its start point and end point 
	 * is 180 degrees and the long geodesic crosses the North Pole; otherwise false
	 */
	@Override
	public boolean hasNorthPole() {
		
		// An endpoint at latitude 90 counts as containing the pole. Otherwise only endpoints on
		// opposite meridians can send the long arc over a pole, going the other way round from the
		// short arc.
		boolean check = DoubleUtil.isEqualWithinPrecision(startPoint.getLatitude(),90.0) ||
			DoubleUtil.isEqualWithinPrecision(endPoint.getLatitude(),90.0);
		if (check) {
			// Either endpoint is on the 90 degrees latitude i.e. the North Pole
			return true;
		}

		double signedLonDiff = LatLongUtil.signedShortestLongitudeDifference(startPoint.getLongitude(), endPoint.getLongitude());
		check = DoubleUtil.isEqualWithinPrecision(Math.abs(signedLonDiff), 180.0);
		// For example, latitudes −10 and −20 give 180 + 10 + 20 = 210 > 180, so the result is
		// true. Latitudes 10 and 20 give 150, so it is false. Latitudes summing to 0 give exactly
		// 180, which is also false.
		if (check) {			
			// In this case the latitudes a long geodesic travels are taken as 180.0 - latStart - latEnd
			double latTravelled = 180 - startPoint.getLatitude() - endPoint.getLatitude();
			// If the latitudes travelled is greater than the 180, the geodesic would cross the North pole.
			if (latTravelled > 180) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}

	/**
	 * Determines whether this Line Segment has a South Pole
	 * 
	 * @return true if one of its endpoints is on the latitude line equal to -90 degrees;
	 * or if the absolute value of the shortest signed longitude difference between its start point and end point 
	 * is 180 degrees and the long geodesic crosses the South Pole; otherwise false
	 */
	@Override
	public boolean hasSouthPole() {
		
		boolean check = DoubleUtil.isEqualWithinPrecision(startPoint.getLatitude(),-90.0) ||
				DoubleUtil.isEqualWithinPrecision(endPoint.getLatitude(),-90.0);
			if (check) {
				// Either endpoint is on the -90 degrees latitude i.e. the South Pole
				return true;
			}

			double signedLonDiff = LatLongUtil.signedShortestLongitudeDifference(startPoint.getLongitude(), endPoint.getLongitude());
			check = DoubleUtil.isEqualWithinPrecision(Math.abs(signedLonDiff), 180.0);
			// This mirrors hasNorthPole. Latitudes 10 and 20 give 210, so the result is true.
			// Latitudes −10 and −20 give 150, so it is false.
			if (check) {			
				// In this case the latitudes a long geodesic travels are taken as 180.0 + latStart + latEnd
				double latTravelled = 180 + startPoint.getLatitude() + endPoint.getLatitude();
				// If the latitudes travelled is greater than 180, the geodesic would cross the South pole.
				if (latTravelled > 180) {
					return true;
				} else {
					return false;
				}
			}
			
			return false;
	}
	
	/**
	 * Determines whether the segment has a pole (North or South)
	 *
	 * @return true if the segment has a pole (North or South)
	 */
	@Override
	public boolean hasAPole() {
		
		// Any polar endpoint is enough, and the meridian tests below are then skipped.
		boolean check = isAnyEndPointAPolarPoint();
		if (check) {
			return true;
		}

		double signedLonDiff = LatLongUtil.signedShortestLongitudeDifference(startPoint.getLongitude(), endPoint.getLongitude());
		
		// The difference is compared with areLongitudesEqual, so both the 180 and the 0 test use
		// longitude precision.
		boolean check1 = LatLongUtil.areLongitudesEqual(Math.abs(signedLonDiff), 180.0); // end points on opposite meridians
		boolean check2 = LatLongUtil.areLongitudesEqual(Math.abs(signedLonDiff), 0.0); // end points on the same meridian
		// In either case the segment runs along a meridian and its long arc passes through a pole.
		if (check1 || check2) {
			return true;
		} else {
			return false;
		}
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
	public boolean isLongSegment() {
		return true;
	}

	@Override
	public ILineSegmentEG mutate(IGeometryFactoryEG gfact) {
		return gfact.createLongLineSegment(this.getStartPoint(), this.getEndPoint());
	}

	@Override
	public String getGeometryType() {
		return "LongLineSegment";
	}
	
	@Override
	public byte[] serialize() {
		// Layout is a 4-byte type id, an attribute byte (always 0), the start point record, then
		// the end point record. deserialize reads them in the same order.
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		byte[] startPointSer = getStartPoint().serialize();
		byte[] endPointSer = getEndPoint().serialize();
		ByteBuffer buf = ByteBuffer.allocate(4 + 1 + startPointSer.length + endPointSer.length);
		buf.putInt(geomType);
		buf.put((byte) 0); // no LongLineSegmentEG attributes are present in ser format
		buf.put(startPointSer);
		buf.put(endPointSer);
		
		return buf.array();
	}
	
	public static LongLineSegmentEG deserialize(ByteBuffer buf) {
		
		// skip geometry type and attribute byte
		buf.getInt();
		buf.get();
		
		// The start point is read first, matching serialize. The constructor throws
		// IllegalArgumentException if the two points are equal.
		PointEG startPoint = PointEG.deserialize(buf);
		PointEG endPoint = PointEG.deserialize(buf);
		
		return new LongLineSegmentEG(startPoint, endPoint);
	}
	
	public static LongLineSegmentEG deserialize(byte[] b) {
		
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);		
	}
	
}
