/*
 * Computes distances between ellipsoidal geometries as angles in radians, with haversine for point
 * pairs. Box and polygon overloads return 0 when the shapes intersect and otherwise delegate to
 * DistanceAlgorithmFullEarthEG, which is built around this calculator so it can call back into
 * these overloads. Segment overloads dispatch on runtime type. Line segments are projected onto a
 * unit sphere and measured with their great circle's normal vector. Circle radii are converted to
 * radians through DEFAULT_DATUM.r0 and subtracted, clamped at zero.
 */
package com.ibm.research.st.algorithms.topology.eg.calculator;

import com.ibm.research.st.STConstants;
import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.metrics.sg.SpheroidalMetric;
import com.ibm.research.st.algorithms.topology.eg.ContainsAlgorithmFullEarthEG;
import com.ibm.research.st.algorithms.topology.eg.DistanceAlgorithmFullEarthEG;
import com.ibm.research.st.algorithms.topology.eg.IntersectsAlgorithmFullEarthEG;
import com.ibm.research.st.algorithms.topology.projections.ProjIgnoringEllipsoid;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ICircleEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ICurveEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILatitudeSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISimplePolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LatitudeSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LineSegmentEG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.ICurveSG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.ILineSegmentSG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.impl.LineSegmentSG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.impl.SphericalUtil;
import com.ibm.research.st.util.LatLongUtil;
import com.ibm.research.st.util.Vector3DUtil;

import java.util.ArrayList;
import java.util.List;

public class DistanceCalculator {
	
	private static DistanceCalculator instance = null;
	
	protected DistanceCalculator()
	{
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; the constructor is
	 * protected so subclasses can still be built.
	 */
	public static synchronized DistanceCalculator getInstance() {
		if (null == instance) {
			instance = new DistanceCalculator();
		}
		return instance;
	}

	/**
	 * A new algorithm object is built on every call and receives this instance, so its inner
	 * distance calls dispatch to this object's overloads, including subclass overrides.
	 */
	private IBinaryExpression<Double> getDistanceAlgo() {
		return new DistanceAlgorithmFullEarthEG(this);
	}

	private IBinaryExpression<Boolean> getContainsAlgo() {
		return new ContainsAlgorithmFullEarthEG(ContainsCalculator.getInstance());
	}

	private IBinaryExpression<Boolean> getIntersectsAlgo() {
		return new IntersectsAlgorithmFullEarthEG(IntersectsCalculator.getInstance());
	}
	
	public double distance(IBoundingBoxEG bbox, IGeometryEG g) throws STException {
		// Any intersection means distance 0; otherwise the distance is measured only to the box's
		// exterior ring.
		if (getIntersectsAlgo().execute(bbox, g)) {
			return 0;
		}
		else {
			return getDistanceAlgo().execute(bbox.getExteriorRing(), g);
		}
	}
	

	public double distance(IPolygonEG poly, IGeometryEG g) throws STException {
		if (getIntersectsAlgo().execute(poly, g)) {
			return 0;
		}
		else {
			// Returns at the first interior polygon that contains g. The exterior ring is
			// used only when no interior polygon contains g or there are none.
			for (ISimplePolygonEG innerpoly: poly.getInteriorSimplePolygons()) {
				if (getContainsAlgo().execute(innerpoly, g)) {
					return getDistanceAlgo().execute(innerpoly.getExteriorRing(), g);
				}
			}
			return getDistanceAlgo().execute(poly.getExteriorRing(), g);
		}
	}

	/**
	 * Several overloads below use this for endpoint distances, so a subclass override also changes
	 * their results.
	 */
	public double distance(IPointEG start, IPointEG end) throws STException
	{
		return SpheroidalMetric.getInstance().distanceHaversineInRadians(start, end);
	}

	//distance between a circle and a geometry
	public double distance(ICircleEG circle, IGeometryEG g) throws STException {
		double distance = getDistanceAlgo().execute(circle.getCenter(), g);
		// Dividing by r0 puts the radius in the same angular units as the distance, e.g. a radius
		// of r0/100 becomes 0.01.
		double normalizedCircleRadius = circle.getRadius() / STConstants.DEFAULT_DATUM.r0;

		return Math.max(distance - normalizedCircleRadius, 0); // If the geometry is within the radius then subtracting radius brings the value negative and max gives 0
	}

	public double distance(ICircleEG c1, ICircleEG c2) throws STException {
		// Example: centers 0.05 apart with radii normalizing to 0.02 and 0.01 give 0.02;
		// overlapping circles give a negative value, which is clamped to 0.
		double dCenters = distance(c1.getCenter(), c2.getCenter());//distance between centers
		double normalizedRadius1 = c1.getRadius() / STConstants.DEFAULT_DATUM.r0;
		double normalizedRadius2 = c2.getRadius() / STConstants.DEFAULT_DATUM.r0;

		return Math.max(dCenters - normalizedRadius1 - normalizedRadius2, 0);//If the circles overlap then subtracting radii brings the value negative and max gives 0.
	}

	public double distance(IPointEG p, ISegmentEG ls) throws STException {
		// The latitude type is tested first, so a segment that is both kinds goes to the latitude
		// overload.
		if(ls instanceof ILatitudeSegmentEG) return distance(p, (ILatitudeSegmentEG) ls);
		else if (ls instanceof ILineSegmentEG) return distance(p, (ILineSegmentEG) ls);
		else throw new STException("Distance algorithm not implemented for geometries of type " + ls.getClass() + " and " + p.getClass());
	}
	
	/**
	 * If the point's foot on the segment's great circle falls inside the segment, the result is
	 * the angle between the point and that circle; otherwise it is the distance to the nearer
	 * endpoint.
	 */
	public double distance(IPointEG p, ILineSegmentEG ls) throws STException {
		double result = 0;
		ProjIgnoringEllipsoid proj = new ProjIgnoringEllipsoid();
		ILineSegmentSG lsSphere = proj.getSphereLS(ls);

		LineSegmentSG.VectorRepresentationOfLS vectorLS = lsSphere.getVectorLS();

		double[] gcNormalVec =  vectorLS.getNormalVectorOfGreatCircle();

		if (gcNormalVec == null) {
			return distance(p, ((ICurveEG)ls).getStartPoint());//if great circle is undefined consider only start point of arc.	
		}

		double[] ptVec =  SphericalUtil.convertPolarToEuclidean(p.getLatitude(), p.getLongitude(), 1);

		double crossProductMagnitude = Vector3DUtil.getCrossProductMagnitude(gcNormalVec, ptVec);

		// A near-zero cross product means the point is parallel or antiparallel to the normal,
		// i.e. a pole of the great circle, and lies pi/2 from every point on it.
		boolean isPointANorthPoleWrtGC = (crossProductMagnitude <= STConstants.pointPrecisionInRadians);

		if (isPointANorthPoleWrtGC) {
			return Math.PI/2;//point lies on the pole
		}

		double dotProduct = Vector3DUtil.getDotProductofUnitVectors(gcNormalVec, ptVec);

		// Removing the normal component projects the point onto the great circle's plane; the
		// projection's direction is the closest point on the full great circle.
		double[] ptVecProjectedOnGCPlane = Vector3DUtil.getLinearCombinationVector(ptVec, gcNormalVec, 1, -dotProduct);

		boolean checkInflectionWrtPtLiesOnLS = false;

		boolean isNorthSouthSegment = (ls.isWestToEast() == 0);

		// A north-south segment spans no longitude range to test, so the normalized foot vector is
		// checked against the segment directly.
		if (isNorthSouthSegment) {
			ptVecProjectedOnGCPlane = Vector3DUtil.normalizeVectorToUnitVector(ptVecProjectedOnGCPlane);

			checkInflectionWrtPtLiesOnLS = lsSphere.isPointOnGCofLSAlsoOnThisLS(ptVecProjectedOnGCPlane);
		}
		else {//segment is west to east segment or longitude segment
			// For other segments the foot counts as on the segment when its longitude lies within
			// the segment's longitude extent.
			double inflectionLonWrtPt = Vector3DUtil.getLongitudeFromVector(ptVecProjectedOnGCPlane);

			double[] lonRange = ls.getExtentsLongitude();

			checkInflectionWrtPtLiesOnLS = LatLongUtil.isLongitudeContained(inflectionLonWrtPt, lonRange[0], lonRange[1]);
		}

		if (checkInflectionWrtPtLiesOnLS) { //if inflection point lies on the line.
			// The dot product is the cosine of the angle to the normal; abs makes points on either
			// side of the circle give the same result. Example: dot 0.5 gives acos pi/3, so the
			// distance is pi/6.
			result = Math.acos(Math.abs(dotProduct));

			result = (Math.PI/2) - result;
			//if signs are same gc passes below, so negation is perpendicular bisector of that distance. If sign are different perpendicular bisector is same.
		}
		else {
			// With the foot outside the segment, the nearest point of the segment is one of its
			// endpoints.
			double d1 = distance(p, ((ICurveEG)ls).getStartPoint());
			double d2 = distance(p, ((ICurveEG)ls).getEndPoint());

			result = Math.min(d1, d2);
		}

		return result; //spherical distance in radians
	}

	public double distance(IPointEG p, ILatitudeSegmentEG ls) throws STException {
		// A point directly north or south is closest along its own meridian, so the distance is
		// the latitude difference, e.g. 10 and 40 degrees give about 0.524 radians.
		if (ls.isPointDirectlyNorthOrSouth(p)) {
			double lat1 = Math.toRadians(p.getLatitude());
			double lat2 = Math.toRadians(((ICurveEG)ls).getStartPoint().getLatitude());
			return Math.abs(lat1-lat2);//is equivalent to distance along that longitude
		}
		else {
			// The signed shortest difference handles the wrap at 180 degrees, e.g. a point at 170
			// with endpoints at -170 and 100 has differences 20 and 70, so only the start point is
			// measured.
			double lonDiffStartPoint = Math.abs(LatLongUtil.signedShortestLongitudeDifference(p.getLongitude(),((ICurveEG)ls).getStartPoint().getLongitude()));
			double lonDiffEndPoint = Math.abs(LatLongUtil.signedShortestLongitudeDifference(p.getLongitude(),((ICurveEG)ls).getEndPoint().getLongitude()));

			double distance;
			if (lonDiffStartPoint < lonDiffEndPoint) {
				distance = distance(p, ((ICurveEG)ls).getStartPoint());
			}
			else {
				distance = distance(p, ((ICurveEG)ls).getEndPoint());
			}
			return distance;
		}
	}

	public double distance(ISegmentEG ls1, ISegmentEG ls2) throws STException {
		// Intersecting segments return 0 before type dispatch. The mixed case swaps its arguments
		// so the helper always receives the latitude segment first.
		if (IntersectsAlgorithmFullEarthEG.intersectsEG(ls1, ls2))
			return 0.0;

		if (ls1 instanceof LatitudeSegmentEG && ls2 instanceof LatitudeSegmentEG) {
			return distanceLatSegs((LatitudeSegmentEG) ls1, (LatitudeSegmentEG) ls2);
		}
		else if (ls1 instanceof LatitudeSegmentEG && ls2 instanceof ILineSegmentEG) {
			return distanceLatAndLineSegs((LatitudeSegmentEG) ls1, (ILineSegmentEG) ls2);
		}
		else if (ls1 instanceof ILineSegmentEG && ls2 instanceof LatitudeSegmentEG) {
			return distanceLatAndLineSegs((LatitudeSegmentEG) ls2, (ILineSegmentEG) ls1);
		}
		else if (ls1 instanceof ILineSegmentEG && ls2 instanceof ILineSegmentEG) {
			return distanceLineSegs((ILineSegmentEG)ls1, (ILineSegmentEG)ls2);
		}
		else
			throw new STException("Unhandled segment type");
	}

	private double distanceLatSegs(ILatitudeSegmentEG ls1, ILatitudeSegmentEG ls2) throws STException {
		double[] ls1LonRange = ls1.getExtentsLongitude();
		double[] ls2LonRange = ls2.getExtentsLongitude();

		// If the longitude ranges overlap, a meridian crosses both segments, so the latitude
		// difference is the distance; otherwise the nearest pair of endpoints decides.
		if (LatLongUtil.doLonRangeOverlap(ls1LonRange[0], ls1LonRange[1], ls2LonRange[0], ls2LonRange[1])) {
			double lat1 = Math.toRadians(((ICurveEG)ls1).getStartPoint().getLatitude());
			double lat2 = Math.toRadians(((ICurveEG)ls2).getStartPoint().getLatitude());
			return Math.abs(lat1-lat2); //difference in latitude denotes distance along longitude
		}
		else {
			double d1 = distance(((ICurveEG)ls1).getStartPoint(),((ICurveEG)ls2).getStartPoint());
			double d2 = distance(((ICurveEG)ls1).getStartPoint(),((ICurveEG)ls2).getEndPoint());
			double d3 = distance(((ICurveEG)ls1).getEndPoint(),((ICurveEG)ls2).getStartPoint());
			double d4 = distance(((ICurveEG)ls1).getEndPoint(),((ICurveEG)ls2).getEndPoint());

			return Math.min(Math.min(d1,d2), Math.min(d3,d4));
		}
	}

	private double distanceLatAndLineSegs(LatitudeSegmentEG ls1, ILineSegmentEG ls2) throws STException {
		// Starts at MAX_VALUE so that any computed distance replaces it.
		Double distance = Double.MAX_VALUE;//If distance is undefined return max
		ProjIgnoringEllipsoid palgo = new ProjIgnoringEllipsoid();

		ILineSegmentSG ls2Sphere = palgo.getSphereLS(ls2);

		// The start points of the pieces plus the final end point form the vertices of the line
		// segment. Each vertex is measured to the latitude segment, and each latitude endpoint to
		// each rebuilt piece; the minimum of all these is returned.
		List<LineSegmentSG> ls2SphereSegs = ls2Sphere.getSegmentsWithoutInflectionPoints();

		List<IPointEG> pointsEG = new ArrayList<IPointEG>();

		for(ILineSegmentSG seg: ls2SphereSegs) { //to get ellipsoid points comprising line segment
			pointsEG.add(palgo.getEllipsoidPoint(((ICurveSG)seg).getStartPoint()));
		}

		pointsEG.add(palgo.getEllipsoidPoint(((ICurveSG)ls2Sphere).getEndPoint()));

		for (IPointEG pt: pointsEG) {
			double dist = distance(pt, ls1);
			distance = Math.min(dist, distance);
		}

		for(int i = 0; i < pointsEG.size()-1; i++) {
			double dist1 = distance(ls1.getStartPoint(), new LineSegmentEG(pointsEG.get(i), pointsEG.get(i+1), false));
			distance = Math.min(dist1, distance);
			double dist2 = distance(ls1.getEndPoint(), new LineSegmentEG(pointsEG.get(i), pointsEG.get(i+1), false));
			distance = Math.min(dist2, distance);
		}

		return distance;
	}

	private double distanceLineSegs(ILineSegmentEG ls1, ILineSegmentEG ls2) throws STException {
		// Reached only for non-intersecting segments, so the minimum of the four
		// endpoint-to-segment distances is taken.
		double d1 = distance(((ICurveEG)ls1).getStartPoint(),ls2);
		double d2 = distance(((ICurveEG)ls1).getEndPoint(),ls2);
		double d3 = distance(((ICurveEG)ls2).getStartPoint(),ls1);
		double d4 = distance(((ICurveEG)ls2).getEndPoint(),ls1);

		return Math.min(Math.min(d1,d2), Math.min(d3,d4));
	}
}
