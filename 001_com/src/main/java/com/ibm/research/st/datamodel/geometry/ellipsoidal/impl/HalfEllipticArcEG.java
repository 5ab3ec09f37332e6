/*
 * Represents a segment between two antipodal points, where a third via point fixes which of the
 * many connecting halves is meant. It extends ShortLineSegmentEG. Pole checks and latitude extents
 * split the arc into start→via and via→end short segments and combine their answers. Azimuth and
 * equality are taken toward the via point rather than the end point. The byte form is a type id, a
 * version byte, then the start, end and via points in that order.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STConstants;
import com.ibm.research.st.STException;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.IPointSG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.impl.SphericalUtil;
import com.ibm.research.st.util.DoubleUtil;
import com.ibm.research.st.util.LatLongUtil;
import com.ibm.research.st.util.Vector3DUtil;

import java.nio.ByteBuffer;

public class HalfEllipticArcEG extends ShortLineSegmentEG {

	private static final long serialVersionUID = -6108526707494415061L;

	/**
	 * Point strictly between the antipodal ends. It selects the half traced by the arc.
	 */
	private IPointEG viaPoint;

	public HalfEllipticArcEG(IPointEG startPoint, IPointEG endPoint,
			IPointEG viaPoint) {
		super(startPoint, endPoint);
		this.viaPoint = viaPoint;
	}

	public IPointEG getViaPoint() {
		return viaPoint;
	}

	@Override
	/**
	 * Azimuth from startPoint to viaPoint (not endPoint)!
	 */
	public double getAzimuth() {
		return STConstants.DEFAULT_METRIC.azimuth(startPoint, viaPoint);
	}

	/**
	 * A convenient way of finding the arc's "mid-point" (the point with equal
	 * distance from the starting and end points if the arc was actually an arc
	 * of a great circle) is by finding the point on the great circle through
	 * the start and via point, which is at angle pi/2 from the start point.
	 */
	@Override
	public IPointEG getMidPoint() throws STException {
		// Converts all three points to unit vectors with radius 1.0 so that angles and
		// combinations work on the unit sphere.
		double[] spVec = SphericalUtil.convertPolarToEuclidean(startPoint.getLatitude(), startPoint.getLongitude(),1.0);
		double[] vpVec = SphericalUtil.convertPolarToEuclidean(viaPoint.getLatitude(), viaPoint.getLongitude(), 1.0);
		double[] epVec = SphericalUtil.convertPolarToEuclidean(endPoint.getLatitude(), endPoint.getLongitude(), 1.0);
		
		double svAngle = Vector3DUtil.getAngleBetweenTwoUnitVectors(spVec, vpVec);
		double[] mpVec = null;
		// Picks which end to combine with the via vector, based on whether the via point is at
		// least a quarter circle from the start. At exactly π/2 the first weight is sin(0) = 0, so
		// the via vector alone gives the midpoint.
		if (svAngle >= Math.PI / 2)
			mpVec = Vector3DUtil.getLinearCombinationVector(spVec, vpVec,
					Math.sin(svAngle - (Math.PI / 2)), 1.0);
		else
			mpVec = Vector3DUtil.getLinearCombinationVector(epVec, vpVec,
					Math.sin((Math.PI / 2) - svAngle), 1.0);

		// Converts the combined vector back to a sphere point, then copies its latitude and
		// longitude into a new PointEG.
		IPointSG mp = SphericalUtil.getSpherePointFromVectorRepresentation(mpVec);
		IPointEG result = new PointEG(mp.getLatitude(), mp.getLongitude());
		return result;
	}

	@Override
	public boolean isValid() throws STException {
		boolean check1 = this.startPoint.isValid() && this.endPoint.isValid()
				&& this.viaPoint.isValid();
		if (!check1)
		    return false;
		// The checks run in order and return false at the first failure. The ends must be
		// antipodal, and the via point must differ from both ends within precision.
		boolean check2 = LatLongUtil.arePointsAntipodal(
				this.startPoint.getLatitude(), this.startPoint.getLongitude(),
				this.endPoint.getLatitude(), this.endPoint.getLongitude());
		if (!check2)
		    return false;
		boolean check3 = !LatLongUtil.arePointsEqualWithPrecision(this.startPoint, this.viaPoint) &&
		                 !LatLongUtil.arePointsEqualWithPrecision(this.viaPoint, this.endPoint);
		return check3;
	}

	@Override
	public double[] getExtentsLatitude() {
		// Splits the arc at the via point so that each half can use ShortLineSegmentEG's
		// latitude-extent logic.
		ShortLineSegmentEG ls1 = new ShortLineSegmentEG(this.startPoint,
				this.viaPoint);
		ShortLineSegmentEG ls2 = new ShortLineSegmentEG(this.viaPoint,
				this.endPoint);
		double[] latRange1 = ls1.getExtentsLatitude();
		double latRange2[] = ls2.getExtentsLatitude();
		double result[] = LatLongUtil.combineLatitudeRanges(latRange1[0],
				latRange1[1], latRange2[0], latRange2[1]);
		return result;
	}

	@Override
	public double[] getExtentsLongitude() {
		if (doesLSPassThroughPoles()) {
			return new double[] { -180, 180 };
		} else {
			// Start and end are antipodal, so their longitudes bound two opposite halves. The sign
			// of the shortest longitude step from start to via selects the half containing via:
			// positive gives [start, end], otherwise [end, start].
			boolean signedDiffStartVia = LatLongUtil
					.signedShortestLongitudeDifference(
							this.startPoint.getLongitude(),
							this.viaPoint.getLongitude()) > 0;
			if (signedDiffStartVia)
				return new double[] { this.startPoint.getLongitude(),
						this.endPoint.getLongitude() };
			else
				return new double[] { this.endPoint.getLongitude(),
						this.startPoint.getLongitude() };
		}
	}

	/**
	 * The arc touches a pole if either short half does.
	 */
	@Override
	protected boolean doesLSPassThroughPoles() {
		ShortLineSegmentEG ls1 = new ShortLineSegmentEG(this.startPoint,
				this.viaPoint);
		ShortLineSegmentEG ls2 = new ShortLineSegmentEG(this.viaPoint,
				this.endPoint);
		return (ls1.doesLSPassThroughPoles() || ls2.doesLSPassThroughPoles());
	}

	@Override
	public boolean hasNorthPole() {
		ShortLineSegmentEG ls1 = new ShortLineSegmentEG(this.startPoint,
				this.viaPoint);
		ShortLineSegmentEG ls2 = new ShortLineSegmentEG(this.viaPoint,
				this.endPoint);
		return (ls1.hasNorthPole() || ls2.hasNorthPole());
	}

	@Override
	public boolean hasSouthPole() {
		ShortLineSegmentEG ls1 = new ShortLineSegmentEG(this.startPoint,
				this.viaPoint);
		ShortLineSegmentEG ls2 = new ShortLineSegmentEG(this.viaPoint,
				this.endPoint);
		return (ls1.hasSouthPole() || ls2.hasSouthPole());
	}

	@Override
	public HalfEllipticArcEG reverse() {
		// Swaps the ends but keeps the via point, so the same half is traced in the opposite
		// direction.
		return new HalfEllipticArcEG(this.endPoint, this.startPoint,
				this.viaPoint);
	}

	@Override
	public boolean isDegenerate() {
		return false;
	}

	@Override
	public boolean equals(Object o) {
	
		// Only another HalfEllipticArcEG can be equal, even if it describes the same geometry.
		if (o == null || !(o instanceof HalfEllipticArcEG)) {
	        return false;
	    }
	
		if (this == o) {
			return true;
		}
		HalfEllipticArcEG that = (HalfEllipticArcEG) o;
	
		boolean check2 = this.startPoint.equals(that.startPoint)
				&& this.endPoint.equals(that.endPoint);
		if (!check2)
		    return false;
	
		// Compares the start-to-via azimuth within precision rather than the via points
		// themselves. Two arcs with identical ends and different via points in the same direction
		// from start therefore compare equal.
		return DoubleUtil.isEqualWithinPrecision(this.getAzimuth(),
				that.getAzimuth());
	}

	/**
	 * Returns this instance unchanged; the factory is not used.
	 */
	@Override
	public ILineSegmentEG mutate(IGeometryFactoryEG gfact) {
		return this;
	}

	@Override
	public boolean isLongSegment() {
		return false;
	}

	@Override
	public String toString() {
		String st = getClass().getSimpleName();
		st += ": startPoint = " + this.startPoint.toString() + " , endPoint = "
				+ this.endPoint.toString() + ", viaPoint = "
				+ this.viaPoint.toString();
		return st;
	}

	@Override
	public String getGeometryType() {
		return "HalfEllipticArc";
	}

	@Override
	public byte[] serialize() {
		int geomType = GeometryType.valueOf(this.getGeometryType()).getId();
		byte[] startPointSer = this.getStartPoint().serialize();
		byte[] endPointSer = this.getEndPoint().serialize();
		byte[] viaPointSer = this.getViaPoint().serialize();
		// 4 bytes type id + 1 version byte
		final int size = 5 + startPointSer.length + endPointSer.length + viaPointSer.length;
		// The size is 5 header bytes plus the three points' serialized lengths. The start, end,
		// via order must match deserialize.
		ByteBuffer buf = ByteBuffer.allocate(size);
		buf.putInt(geomType);
		buf.put((byte) 0);
		buf.put(startPointSer);
		buf.put(endPointSer);
		buf.put(viaPointSer);

		return buf.array();
	}

	public static HalfEllipticArcEG deserialize(ByteBuffer buf) {
		// Skips the type id and version byte without checking them, then reads three points in the
		// order serialize wrote them.
		buf.getInt();
		buf.get();
		PointEG startPoint = PointEG.deserialize(buf);
		PointEG endPoint = PointEG.deserialize(buf);
		PointEG viaPoint = PointEG.deserialize(buf);
		return new HalfEllipticArcEG(startPoint, endPoint, viaPoint);
	}
}
