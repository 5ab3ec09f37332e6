/*
 * Provides spherical geometry on latitude and longitude in degrees through a single shared
 * instance. It computes azimuths in radians, destination points, and distances, which are scaled
 * to length by the default datum radius r0 or returned as angles on the unit sphere. Areas on the
 * unit sphere come from spherical excess, the sum of a polygon's angles minus (n−2)π. Segment
 * azimuths feed getInternalAngle, and latitude segments, which do not follow great circles, add a
 * correction term. The pole-area helpers measure the region between one segment and the north
 * pole, and subtract a result from the sphere's total area 4π when the segment's direction or side
 * reverses it.
 */
package com.ibm.research.st.algorithms.metrics.sg;

import com.ibm.research.st.STConstants;
import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.metrics.IMetric;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ICurveEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILatitudeSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.PointEG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.impl.SphericalUtil;
import com.ibm.research.st.util.LatLongUtil;
import com.ibm.research.st.util.Vector3DUtil;

import java.util.List;

public class SpheroidalMetric implements IMetric {

	/**
	 * The class holds no state, so one eagerly created instance can serve every caller.
	 */
	private static final SpheroidalMetric spheroidalMetricInstance = new SpheroidalMetric();

	private SpheroidalMetric() {
	}

	public static SpheroidalMetric getInstance() {
		return spheroidalMetricInstance;
	}

	@Override
	public double azimuth(IPointEG p0, IPointEG p1) {
		double p0Lat = p0.getLatitude();
		double p0Lon = p0.getLongitude();
		double p1Lat = p1.getLatitude();
		double p1Lon = p1.getLongitude();

		return azimuth(p0Lat, p0Lon, p1Lat, p1Lon);
	}

	/**
	 * Returns the initial heading from p0 to p1 in radians, in the range [0, 2π). Same-meridian
	 * and opposite-meridian pairs are handled directly, because the great-circle path between them
	 * runs along a meridian.
	 */
	public double azimuth(double p0Lat, double p0Lon, double p1Lat,
			double p1Lon) {
		double result = 0.0;
		double signedLonDiff = LatLongUtil.signedShortestLongitudeDifference(
				p0Lon, p1Lon);

		// On a shared meridian the heading is due north when p1 lies further north and due south
		// otherwise, which includes equal points.
		if (LatLongUtil.areLongitudesEqual(p0Lon, p1Lon)) {
			if (p0Lat < p1Lat) {
				result = 0;
			} else {
				result = Math.PI;
			}

			return result;
		}

		// With longitudes 180° apart the path crosses a pole. For p0 at (10, 0) and p1 at (20,
		// 180), −10 < 20, so the route runs north, 80° + 70° = 150° against 210° going south, and
		// the heading is 0.
		if (Math.abs(Math.abs(signedLonDiff) - 180) < STConstants.pointPrecisionInDegrees) {
			if (-p0Lat < p1Lat || LatLongUtil.areLatitudesEqual(-p0Lat, p1Lat)) {
				result = 0.0;
			} else {
				result = Math.PI;
			}
			return result;
		}

		// The heading is the angle between the plane of p0's meridian and the plane of the great
		// circle through p0 and p1, both taken from their unit normals.
		double[] p0Vec = SphericalUtil.convertPolarToEuclidean(p0Lat, p0Lon,
				1.0);
		double[] p1Vec = SphericalUtil.convertPolarToEuclidean(p1Lat, p1Lon,
				1.0);
		double[] gcNormalvec = Vector3DUtil
				.getUnitVectorOrthogonalToTwoVectors(p0Vec, p1Vec);
		double[] npVec = { 0.0, 0.0, 1.0 };
		double[] mcNormalVec = Vector3DUtil
				.getUnitVectorOrthogonalToTwoVectors(p0Vec, npVec);

		result = Vector3DUtil.getAngleBetweenTwoUnitVectors(mcNormalVec,
				gcNormalvec);

		// The angle between the normals lies in [0, π] and does not say which side p1 is on, so a
		// westward longitude difference mirrors it to 2π minus the angle.
		if (signedLonDiff < 0) {
			result = 2 * Math.PI - result;
		}

		return result;
	}

	/**
	 * Computes the standard initial bearing with atan2 and shifts negative results up by 2π to
	 * land in [0, 2π).
	 */
	public double azimuth_old(double p0Lat, double p0Lon, double p1Lat,
			double p1Lon) {
		double lat1 = Math.toRadians(p0Lat);
		double lon1 = Math.toRadians(p0Lon);
		double lat2 = Math.toRadians(p1Lat);
		double lon2 = Math.toRadians(p1Lon);

		double heading_dst = Math.atan2(
				Math.cos(lat2) * Math.sin(lon2 - lon1),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
						* Math.cos(lat2) * Math.cos(lon2 - lon1));

		if (heading_dst < 0) {
			heading_dst += 2 * Math.PI;
		}

		return heading_dst;
	}

	@Override
	public PointEG destinationPoint(IPointEG p0, double heading,
			double distance) {
		double p0Lat = p0.getLatitude();
		double p0Lon = p0.getLongitude();
		double r0 = STConstants.DEFAULT_DATUM.r0;
		// Dividing by r0 turns a length into the central angle that the unit-sphere overload
		// expects.
		double c = distance / r0;

		double[] latlon = destinationPoint(p0Lat, p0Lon, heading, c);
		PointEG p1 = new PointEG(latlon[0], latlon[1]);

		return p1;
	}

	/**
	 * The heading is in radians and the distance is an angle on the unit sphere; the result is
	 * {latitude, longitude} in degrees.
	 */
	public double[] destinationPoint(double p0Lat, double p0Lon,
			double heading, double distanceOnUnitSphere) {
		double lat1 = Math.toRadians(p0Lat);
		double lon1 = Math.toRadians(p0Lon);
		double c = distanceOnUnitSphere;

		// Spherical direct formula: the latitude comes from the spherical law of cosines and the
		// longitude offset from atan2.
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(c) + Math.cos(lat1)
				* Math.sin(c) * Math.cos(heading));
		double lon2 = lon1
				+ Math.atan2(Math.sin(c) * Math.sin(heading), Math.cos(lat1)
						* Math.cos(c) - Math.sin(lat1) * Math.sin(c)
						* Math.cos(heading));

		// One adjustment of ±2π brings the longitude back into [−π, π], which is enough here
		// because lon1 is already in range and the atan2 offset is at most π.
		if (lon2 > Math.PI) {
			lon2 -= 2*Math.PI;
		}

		if (lon2 < -Math.PI) {
			lon2 += 2*Math.PI;
		}

		double[] latlon = new double[2];
		latlon[0] = Math.toDegrees(lat2);
		latlon[1] = Math.toDegrees(lon2);

		return latlon;
	}


	@Override
	public double distance(IPointEG p0, IPointEG p1) {
		return distance(p0.getLatitude(), p0.getLongitude(), p1.getLatitude(),
				p1.getLongitude());
	}

	public double distance(double lat0, double lon0, double lat1, double lon1) {
		double distance = distanceInRadians(lat0, lon0, lat1, lon1);
		distance *= STConstants.DEFAULT_DATUM.r0;
		return distance;
	}

	/**
	 * Returns the central angle in radians between two points given in degrees.
	 */
	public double distanceInRadians(double lat0, double lon0, double lat1,
			double lon1) {
		IPointEG p0 = new PointEG(lat0, lon0);
		IPointEG p1 = new PointEG(lat1, lon1);

		// Coincident and antipodal pairs return 0 and π directly instead of using the vector
		// angle.
		if (LatLongUtil.arePointsEqualWithPrecision(p0, p1)) {
			return 0.0;
		}

		if (LatLongUtil.arePointsAntipodal(lat0, lon0, lat1, lon1)) {
			return Math.PI;
		}


		double[] p0Vec = SphericalUtil.convertPolarToEuclidean(lat0, lon0, 1.0);
		double[] p1Vec = SphericalUtil.convertPolarToEuclidean(lat1, lon1, 1.0);
		double angle = Vector3DUtil.getAngleBetweenTwoUnitVectors(p0Vec,
				p1Vec);
		double distance = Math.abs(angle);
		return distance;
	}

	/**
	 * Both arrays must be unit vectors. asin of the cross-product magnitude only yields angles up
	 * to π/2, so a negative dot product marks an obtuse angle. For vectors 120° apart, asin(0.866)
	 * is 60° and the result becomes 180° − 60° = 120°.
	 */
	public double distanceFastInRadians(double[] p0Vec, double[] p1Vec) {
		double[] crossProduct = Vector3DUtil.getCrossProductOfUnitVectors(
				p0Vec, p1Vec);
		double crossProductMag = Math.sqrt(crossProduct[0] * crossProduct[0]
				+ crossProduct[1] * crossProduct[1] + crossProduct[2]
				* crossProduct[2]);
		double dotProduct = Vector3DUtil.getDotProductofUnitVectors(
				p0Vec, p1Vec);
		double distance = Math.asin(crossProductMag);
		if (dotProduct < 0) {
			distance = Math.PI - distance;
		}
		return distance;
	}

	public double distanceGreatCircle(IPointEG p0, IPointEG p1) {
		double p0Lat = Math.toRadians(p0.getLatitude());
		double p0Lon = Math.toRadians(p0.getLongitude());

		double p1Lat = Math.toRadians(p1.getLatitude());
		double p1Lon = Math.toRadians(p1.getLongitude());

		// Spherical law of cosines, scaled to a length by r0.
		double d = Math.acos(Math.sin(p0Lat) * Math.sin(p1Lat) + Math.cos(p0Lat)
				* Math.cos(p1Lat) * Math.cos(p1Lon - p0Lon));
		return d * STConstants.DEFAULT_DATUM.r0;
	}

	public double distanceHaversine(IPointEG p0, IPointEG p1) {
		return distanceHaversineInRadians(p0, p1) * STConstants.DEFAULT_DATUM.r0;
	}

	public double distanceHaversine(double lat0, double lon0, double lat1,
			double lon1) {
		return distanceHaversineInRadians(lat0, lon0, lat1, lon1)
				* STConstants.DEFAULT_DATUM.r0;
	}

	public double distanceHaversineInRadians(IPointEG p0, IPointEG p1) {
		return distanceHaversineInRadians(p0.getLatitude(), p0.getLongitude(),
				p1.getLatitude(), p1.getLongitude());
	}

	/**
	 * Haversine form of the central angle, returned in radians.
	 */
	public double distanceHaversineInRadians(double lat0, double lon0,
			double lat1, double lon1) {
		double p0Lat = Math.toRadians(lat0);
		double p0Lon = Math.toRadians(lon0);

		double p1Lat = Math.toRadians(lat1);
		double p1Lon = Math.toRadians(lon1);

		double sdlat = Math.sin((p1Lat - p0Lat) / 2);
		double sdlon = Math.sin((p1Lon - p0Lon) / 2);

		double a = sdlat * sdlat + Math.cos(p0Lat) * Math.cos(p1Lat) * sdlon
				* sdlon;
		double d = 2 * Math.asin(Math.sqrt(a));
		return d;
	}

	/**
	 * Travels from p0 along the heading toward p1 for the distance from p0 to p, and accepts p
	 * when the landing point is within precision of it. The precision is in the same length units
	 * as distance().
	 */
	protected boolean liesOn(IPointEG p0, IPointEG p1, IPointEG p,
			double precision) {
		double a1 = azimuth(p0, p1);
		double d0 = distance(p0, p);
		IPointEG destPoint = destinationPoint(p0, a1, d0);
		double destPointDist = distance(destPoint, p);
		return destPointDist < precision;
	}

	/**
	 * Spherical excess of the triangle formed by the segment and the north pole, on the unit
	 * sphere. Segments whose isWestToEast is 0 give 0.
	 */
	public double getAreaOnUnitSphereBetweenLineSegmentAndNorthPole(
			ILineSegmentEG lSeg) {
		if (lSeg.isWestToEast() == 0) {
			return 0.0;
		}

		boolean isReverse = false;
		ILineSegmentEG lineSeg = lSeg;
		if (lSeg.isWestToEast() == -1) {
			lineSeg = lSeg.reverse();
			isReverse = true;
		}

		// Negative segment azimuths are moved into [0, 2π) before they are summed.
		double azAtSegStartPoint = lineSeg.getAzimuth();

		if (azAtSegStartPoint < 0.0) {
			azAtSegStartPoint += 2 * Math.PI;
		}

		// Negating the reverse azimuth gives the triangle's angle at the end point, measured the
		// same way as the angle at the start.
		double azAtSegEndPoint = -lineSeg.reverse().getAzimuth();

		if (azAtSegEndPoint < 0.0) {
			azAtSegEndPoint += 2 * Math.PI;
		}

		double[] lonExtents = lineSeg.getExtentsLongitude();
		double diffLon = LatLongUtil.diffLongitude(lonExtents[0], lonExtents[1]);
		diffLon = Math.toRadians(diffLon);

		// The triangle's angles are the two azimuths plus the longitude span, which is its angle
		// at the pole.
		double totalInternalAngle = azAtSegStartPoint + azAtSegEndPoint
				+ diffLon;
		double result = totalInternalAngle - Math.PI;

		// A segment that was reversed to run west to east measures the complementary region, which
		// is the sphere's 4π minus the triangle.
		if (isReverse) {
			result = 4 * Math.PI - result;
		}

		return result;

	}

	public double getAreaOnUnitSphereBetweenLatitudeSegmentAndNorthPole(
			ILatitudeSegmentEG latSeg) {

		boolean isReverse = false;
		if (latSeg.isWestToEast() == -1) {
			isReverse = true;
		}

		double lat = Math.toRadians(((ICurveEG) latSeg).getStartPoint()
				.getLatitude());


		double[] lonExtents = latSeg.getExtentsLongitude();
		double diffLon = LatLongUtil.diffLongitude(lonExtents[0], lonExtents[1]);
		diffLon = Math.toRadians(diffLon);

		// Area of the zone from this latitude up to the pole over the longitude span. At the
		// equator with a span of π/2 this is π/2, a quarter of the 2π hemisphere.
		double area = diffLon * (1 - Math.sin(lat));
		if (isReverse) {
			area = 4 * Math.PI - area;
		}

		return area;
	}

	public double getAreaOnUnitSphereBetweenLatitudeSegmentAndLineSegment(
			ILatitudeSegmentEG latSeg) {
		// At the equator the latitude segment is itself a great-circle arc, so no area lies
		// between it and the line segment.
		if (Math.abs(((ICurveEG) latSeg).getStartPoint().getLatitude()) <= STConstants.pointPrecisionInDegrees) {
			return 0.0;
		}
		
		ILineSegmentEG lineSeg = new LineSegmentEG(((ICurveEG) latSeg)
				.getStartPoint(), ((ICurveEG) latSeg).getEndPoint(), latSeg.isLongSegment());

		double lineSegArea = getAreaOnUnitSphereBetweenLineSegmentAndNorthPole(lineSeg);
		double latSegArea = getAreaOnUnitSphereBetweenLatitudeSegmentAndNorthPole(latSeg);

		// The region between the two curves is the difference of their areas up to the north pole.
		// neighborhoodCheck decides whether it or its 4π complement is meant.
		double result = Math.abs(lineSegArea-latSegArea);
		boolean check = neighborhoodCheck(latSeg);
		if (!check) {
			result = 4*Math.PI - result;
		}
		
		return result;
	}

	public static boolean neighborhoodCheck(ILatitudeSegmentEG latSeg) {
		boolean isWestToEast = latSeg.isWestToEast() == 1;
		boolean isNorthernHemisphere = ((ICurveEG) latSeg).getStartPoint()
				.getLatitude() >= 0;
		boolean isShort = !latSeg.isLongSegment();

		// True when an odd number of the three flags hold, for example a west-to-east, northern,
		// short segment: true ^ true ^ true is true.
		boolean check = isWestToEast ^ isNorthernHemisphere ^ isShort;
		return check;
	}

	/**
	 * Segments must form a closed ring in order; the modulo pairs the last segment with the first.
	 */
	public double getAreaOnUnitSphere(List<? extends ISegmentEG> segments) throws STException {
		double totalInternalAngle = 0.0;

		for (int i = 0; i < segments.size(); i++) {
			ISegmentEG currseg = segments.get(i);
			ISegmentEG nextseg = segments.get((i + 1) % segments.size());

			totalInternalAngle += getInternalAngle(currseg, nextseg);

			if (nextseg instanceof ILatitudeSegmentEG) {
				double lat = Math.toRadians(((ICurveEG) nextseg)
						.getStartPoint().getLatitude());

				double[] nextsegLonExtents = nextseg.getExtentsLongitude();
				double diffLon = LatLongUtil.diffLongitude(nextsegLonExtents[0],
						nextsegLonExtents[1]);

				diffLon = Math.toRadians(diffLon);

				// A latitude circle bends away from a geodesic, and its turning over the span,
				// Δλ·sin φ, is added or removed depending on the direction of travel.
				double correction = -1 * diffLon * Math.sin(lat);
				if (nextseg.isWestToEast() == -1) {
					correction *= -1;
				}

				totalInternalAngle += correction;
			} else if (nextseg instanceof ILineSegmentEG) {
				// line segments need no correction
			} else {
				// Any segment that is neither a latitude nor a line segment aborts the whole
				// calculation.
				throw new STException("Unsupported segment type: "
						+ nextseg.toString());
			}
		}

		// Spherical excess: for n segments, the sum of internal angles minus (n−2)π.
		double result = (totalInternalAngle - (segments.size() - 2) * Math.PI);
		return result;
	}

	/**
	 * Both azimuths are measured at the shared vertex: the reversed current segment points back
	 * along currseg, and nextseg points forward.
	 */
	public double getInternalAngle(ISegmentEG currseg, ISegmentEG nextseg) {
		double azAtCurrsegEndPoint = currseg.reverse().getAzimuth();

		double azAtNextSegStartPoint = nextseg.getAzimuth();
		
		// The result is normalised into [0, 2π). A straight continuation, back toward 3π/2 and
		// forward toward π/2, gives −π + 2π = π.
		double azDiff = (azAtNextSegStartPoint - azAtCurrsegEndPoint);
		if (azDiff < 0.0) {
			azDiff = azDiff + 2*Math.PI;
		}
		
		
		return azDiff;
	}
}
