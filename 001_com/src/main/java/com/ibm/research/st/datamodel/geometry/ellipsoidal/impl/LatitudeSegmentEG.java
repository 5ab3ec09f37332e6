/*
 * Represents an arc along a single latitude circle between a start and an end longitude, marked as
 * the short or the long way round. Constructors take either a long-segment flag or a west-to-east
 * flag, and the second is converted into the short/long choice. Midpoint, length, longitude
 * extents, azimuth and the longitude test all start from the signed shortest longitude difference
 * between the endpoints. Each then flips or complements its result when the segment is long.
 * serialize writes a fixed 30-byte record that deserialize reads back in the same order.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STConstants;
import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILatitudeSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.util.DoubleUtil;
import com.ibm.research.st.util.LatLongUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A segment that consists of the shorter or longer arc of a latitude line.
 */
public class LatitudeSegmentEG extends AbstractSegmentEG implements ILatitudeSegmentEG, Serializable {

	private static final long serialVersionUID = -8762283955299721387L;
	
	/**
	 * Stored as the inverse of isLongSegment(), and every geometric method reads it only through
	 * that accessor.
	 */
	protected boolean isShorterSegment;
	
	/**
	 * This is here because serialization needs it.
	 */
	protected LatitudeSegmentEG() {

	}

	/**
	 * The segment forms a short arc
	 */
	public LatitudeSegmentEG(double latitude, double startLongitude, double endLongitude) {
		// Passes false as the long flag, so this constructor always builds the short arc.
		this(latitude, startLongitude, endLongitude, false);
	}

	public LatitudeSegmentEG(double latitude, double startLongitude, double endLongitude, boolean isLongSegment) {
		super(latitude,startLongitude,latitude,endLongitude);
		double diffLong = LatLongUtil.diffLongitude(startLongitude, endLongitude);
		// A long arc is rejected when the start and end longitudes coincide within precision,
		// meaning a difference of 0 or 360.
		if (isLongSegment &&
				(DoubleUtil.isEqualWithinPrecision(diffLong, 0) ||
				 DoubleUtil.isEqualWithinPrecision(diffLong, 360))) {
			throw new IllegalArgumentException("Long segments must not have the same start and end longitude");
		}
		isShorterSegment = !isLongSegment;
	}
	
	public LatitudeSegmentEG(boolean isWestToEast, double latitude, double startLongitude, double endLongitude) {
		super(latitude,startLongitude,latitude,endLongitude);
		
		// A longitude difference above 180 means the west-to-east direction takes the long arc.
		if (LatLongUtil.diffLongitude(startLongitude, endLongitude)>180) {
			if (isWestToEast)
				this.isShorterSegment = false;
			else
				this.isShorterSegment = true;
		} else {
			// At a difference of 180 or less, going west to east is the short arc, so the flag
			// carries over unchanged; going east to west becomes the long arc.
			this.isShorterSegment = isWestToEast;
		}
	}

	public boolean isPointDirectlyNorthOrSouth(IPointEG p) {
		// A polar point has no useful longitude, so it counts only when the segment itself lies at
		// that same pole latitude.
		if(DoubleUtil.isEqualWithinPrecision(Math.abs(p.getLatitude()),90)){
			if((DoubleUtil.isEqualWithinPrecision(p.getLatitude(), startPoint.getLatitude()))){
				return true;
			}
			else{
				return false;
			}
		}

		double pLon = p.getLongitude();
		double startLon = startPoint.getLongitude();
		double endLon = endPoint.getLongitude();

		boolean result;
		// Points on either endpoint longitude count as inside, which keeps the endpoints included
		// whatever the arc length.
		if (DoubleUtil.isEqualWithinPrecision(pLon,startLon) || DoubleUtil.isEqualWithinPrecision(pLon,endLon)) {
			result = true;
		}
		else {
			result = LatLongUtil.isLongitudeContainedUsingShortestLonDiff(pLon,startLon,endLon);
			
			// Away from the endpoints, the long arc covers exactly the longitudes the short arc
			// misses, so the short-arc result is negated.
			if (isLongSegment()) {
				result = !result;
			}
		}

		return result;
	}

	public IPointEG getMidPoint() {
		
		// For short segments, the mid point is defined as the mid point between the start and end longitude
		// For long segments, the mid point is defined as the antipole of the mid point between the start and
		//  end longitude.
		double lonStart = startPoint.getLongitude();
		double lonEnd = endPoint.getLongitude();
		double lonDiff = LatLongUtil.signedShortestLongitudeDifference(lonStart,lonEnd);
		// Example: start 10, end 50 gives a difference of 40 and a midpoint of 30; for a long
		// segment, 30+180=210 is wrapped below to -150.
		double midPointLon = LatLongUtil.addLongitude(lonStart,lonDiff/2);
		if (isLongSegment()) {
			midPointLon += 180;
			if (midPointLon > 180) {
				midPointLon -= 360;
			}
		}
		
		IPointEG midPoint = new PointEG(startPoint.getLatitude(),midPointLon);
		return midPoint;
	}

	public double getLength() {

		// The angle is the absolute short difference in radians, and length is that angle times
		// the latitude-circle radius; a long segment uses 2π minus the angle, e.g. 90° becomes
		// 270°.
		double diffLongitude = Math.abs(Math.toRadians(LatLongUtil.signedShortestLongitudeDifference(startPoint.getLongitude(),endPoint.getLongitude())));
		// The radius comes from the default datum, so lengths follow STConstants.DEFAULT_DATUM.
		double latCircleRadius = STConstants.DEFAULT_DATUM.getLatitudeCircleRadius(startPoint.getLatitude());

		if (!isLongSegment()) {
			return latCircleRadius*Math.abs(diffLongitude);
		} else {
			return latCircleRadius*(Math.toRadians(360)-Math.abs(diffLongitude));
		}
	}

	/**
	 * Compares the minimum longitude of the extents with the starting longitude of the segment.

	    +1 means west -> east, -1 means east -> west
	 
	 */
	public int isWestToEast() {
		int result=0;
		
		double[] lonRange = getExtentsLongitude();
		double startLon = getStartPoint().getLongitude();
		
		// The segment runs eastward when the western edge of its longitude extent is its start
		// longitude; for a polar segment the extent is always -180..180.
		if (LatLongUtil.areLongitudesEqual(lonRange[0],startLon))
			result = +1;
		else
			result = -1;
		
		return result;
	}

	public double[] getExtentsLatitude() {
		
		double lat = startPoint.getLatitude();
		return new double[] {lat, lat};
	}
	
	public double[] getExtentsLongitude() {
		
		double[] lonRange = new double[2];
		
		// A polar segment collapses to one point, so the full longitude range is returned.
		if (hasAPole()) {
			lonRange[0] = -180;
			lonRange[1] =  180;
			return lonRange;
		}
		
		double startLon = startPoint.getLongitude();
		double endLon = endPoint.getLongitude();
		double diffLon = LatLongUtil.signedShortestLongitudeDifference(startLon,endLon);
		
		// Example: start 10, end -20 gives a difference of -30; the short range is [-20,10], while
		// the long range is [10,-20], where the first value exceeding the second means it crosses
		// 180.
		if (diffLon < 0) {
			// End is west of start
			if (!isLongSegment()) {
				// Take [end,start] directly
				lonRange[0] = endLon;
				lonRange[1] = startLon;
			} else {
				lonRange[0] = startLon;
				lonRange[1] = endLon;
			}
		} else {
			// End is east of start
			if (!isLongSegment()) {
				lonRange[0] = startLon;
				lonRange[1] = endLon;
			} else {
				// This mirrors the westward case: the long arc leaves eastward-short endpoints the
				// other way round, so the range runs from end to start.
				lonRange[0] = endLon;
				lonRange[1] = startLon;
			}
		}
		
		return lonRange;
	}

	public double getAzimuth() {
		
		double diffLon = LatLongUtil.signedShortestLongitudeDifference(startPoint.getLongitude(),endPoint.getLongitude());
		
		// The result is π/2 (due east) when heading east and 3π/2 (due west) when heading west.
		// Heading east means a non-negative difference on the short arc, or a negative one on the
		// long arc.
		double result = Math.toRadians(90);
		
		if (diffLon >= 0) {
			if (isLongSegment()) {
				result = 2*Math.PI-result;
			}
		} else {
			if (!isLongSegment()) {
				result = 2*Math.PI-result;
			}
		}
		
		return result;
	}

	public boolean hasNorthPole() {
		if (DoubleUtil.isEqualWithinPrecision(startPoint.getLatitude(),90)) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean hasSouthPole() {
		if (DoubleUtil.isEqualWithinPrecision(startPoint.getLatitude(),-90)) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean hasAPole() {
		if (DoubleUtil.isEqualWithinPrecision(Math.abs(startPoint.getLatitude()),90)) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isDegenerate() {
		
		boolean result = false;
		try {
			// Only a short segment can be degenerate; an STException from contains is ignored, and
			// false is returned.
			result = !isLongSegment() && startPoint.contains(endPoint);
		} catch (STException e) {
		}
		return result;
	}

	public boolean isValid() throws STException {

		// Beyond the parent checks, a long segment needs distinct endpoints, and both endpoints
		// must share a latitude.
		return super.isValid() &&
				(!isLongSegment() || !startPoint.equals(endPoint)) &&
				DoubleUtil.isEqualWithinPrecision(startPoint.getLatitude(),endPoint.getLatitude());
	}

	/**
	 * Compares the equality exactly equal with each other.
	 */
	@Override
	public boolean equals(Object o) {

		if (o==null || !(o instanceof LatitudeSegmentEG)) {
			return false;
		}
		
		if (this==o) {
			return true;
		}
		
		LatitudeSegmentEG that = (LatitudeSegmentEG) o;
		boolean result = (this.startPoint.equals(that.startPoint) && this.endPoint.equals(that.endPoint) && 
				this.isLongSegment()==that.isLongSegment());
		return result;
	}
	
	@Override
	public int hashCode() {
		int[] hashes = new int[3];
		hashes[0] = startPoint.hashCode();
		hashes[1] = endPoint.hashCode();
		// The midpoint is what tells the short and long arcs between the same endpoints apart,
		// matching equals comparing the long flag.
		hashes[2] = getMidPoint().hashCode();
		int result = Arrays.hashCode(hashes);
		return result;
	}
	
	@Override
	public String toString() {
		String st = getClass().getSimpleName();
		
 		if (isLongSegment()) {
 			st += "(Long)";
 		}
 		
		st += ": startPoint = " + startPoint.toString() + " , endPoint = " + endPoint.toString();
		return st;
	}

	public <T> T setAsOperandAndComputeResultOf(IUnaryExpression<T> operation) throws STException {
		return operation.computeResult(this);
	}
	
	public <T> IUnaryExpression<T> setAsFirstOperandOf(IBinaryExpression<T> expression) throws STException {
		IUnaryExpression<T> ue = expression.setFirstOperand(this);
		return ue;
	}
	
	public ILatitudeSegmentEG reverse() {
		int isWestToEast = isWestToEast();
		// Swaps the endpoint longitudes and passes the opposite direction, so the reversed segment
		// covers the same arc; an east-to-west original (-1) becomes west-to-east.
		return new LatitudeSegmentEG(isWestToEast!=+1,startPoint.getLatitude(),endPoint.getLongitude(),startPoint.getLongitude());
	}

	public boolean isLongSegment() {
		return !isShorterSegment;
	}

	public ILatitudeSegmentEG mutate(IGeometryFactoryEG gfact) {
		
		// Dimension 0 is read as latitude and dimension 1 as longitude, and the long flag is
		// carried into the factory call.
		double lat = getStartPoint().getDimension(0);
		double startLong = getStartPoint().getDimension(1);
		double endLong = getEndPoint().getDimension(1);
		
		return gfact.createLatitudeSegment(lat,startLong,endLong,isLongSegment());
	}

	@Override
	public String getGeometryType() {
		return "LatitudeSegment";
	}

	@Override
	public byte[] serialize() {
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		// 30 bytes = 4 for the type id, 1 for the version, 3×8 for latitude and both longitudes,
		// and 1 for the long flag; the end latitude isn't written because it equals the start
		// latitude.
		ByteBuffer buf = ByteBuffer.allocate(30);
		buf.putInt(geomType);
		buf.put((byte) 0); // version number
		buf.putDouble(getStartPoint().getLatitude());
		buf.putDouble(getStartPoint().getLongitude());
		buf.putDouble(getEndPoint().getLongitude());
		int longSeg = isLongSegment() ? 1 : 0;
		buf.put((byte) longSeg);
		return buf.array();
	}

	public static LatitudeSegmentEG deserialize(ByteBuffer buf) {
		// Fields are read in the order serialize writes them; the type and version are skipped.
		buf.getInt();	// geom type
		buf.get();	// version number
		double lat = buf.getDouble();
		double startLong = buf.getDouble();
		double endLong = buf.getDouble();
		// Only a byte of exactly 1 means long; any other value gives a short segment.
		boolean longSeg = (buf.get()==1);
		return new LatitudeSegmentEG(lat,startLong,endLong,longSeg);
	}
	
	public static LatitudeSegmentEG deserialize(byte[] b) {
		return deserialize(ByteBuffer.wrap(b));
	}
}
