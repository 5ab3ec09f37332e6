package com.ibm.research.st.algorithms.roadnet.path;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.roadnet.search.IRoadNetSpatialSearcher;
import com.ibm.research.st.algorithms.topology.eg.MetricCalculator;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.PointEG;
import com.ibm.research.st.datamodel.roadnet.IRoadNetLine;
import com.ibm.research.st.datamodel.roadnet.IRoadNetPoint;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Utility functions used to pick starting points, via points and end points for routing.
 */
public class Utils {
	
	/**
	 * Function returns a road net point corresponding very close to a latitude and longitude
	 * @param p
	 * @param searcher
	 * @throws STException
	 */
	public static IRoadNetPoint getNearestRoadNetPointForLocation(IPointEG p, IRoadNetSpatialSearcher searcher) throws STException {
	 // Only the single nearest line is used, and the result is always one of its two end points,
	 // never a point part way along it.
	 IRoadNetLine r = searcher.nearestNeighbors(p, 1).get(0);
	 IPointEG startPt = new PointEG(r.getStartPoint().getLatitude(), r.getStartPoint().getLongitude());
	 IPointEG endPt = new PointEG(r.getEndPoint().getLatitude(), r.getEndPoint().getLongitude());
	 double startDist = p.distance(startPt);
	 double endDist = p.distance(endPt);
	 // Strict comparison, so when both end points are equally far the end point is returned.
	 if (startDist < endDist)
		 return r.getStartPoint();
	 else
		 return r.getEndPoint();
	}
	
	
	/**
	 * Function creates multiple via points using the mid point approach
	 * It picks numRoutes road net points, each near a point lying in a random direction at a
	 * distance derived from the slack from the mid point between the route's end points
	 * 
	 * @param shortestPath
	 * @param shortestDistance
	 * @param requiredDistance
	 * @param numRoutes
	 * @throws STException
	 */
	public static List<IRoadNetPoint> getViaPointsFromMidPoint(List<IRoadNetPoint> shortestPath, double shortestDistance, double requiredDistance, int numRoutes, IRoadNetSpatialSearcher searcher) throws STException {
		List<IRoadNetPoint> viaPoints = new LinkedList<IRoadNetPoint>();
		// No detour is needed when the shortest route already meets the required length, so an
		// equal length also gives an empty list.
		if (shortestDistance >= requiredDistance) {
			return viaPoints;
		}
		Random r = new Random();
		// A one-point path uses that point as the centre. An empty path throws
		// IndexOutOfBoundsException here.
		IPointEG midPoint = new PointEG(shortestPath.get(0).getLatitude(), shortestPath.get(0).getLongitude());
		if (shortestPath.size() > 1) {
			int lastInd = shortestPath.size()-1;
			IPointEG start = new PointEG(shortestPath.get(0).getLatitude(), shortestPath.get(0).getLongitude());
			IPointEG end = new PointEG(shortestPath.get(lastInd).getLatitude(), shortestPath.get(lastInd).getLongitude());
			ILineSegmentEG line = new LineSegmentEG(start, end);		
			midPoint = line.getMidPoint();
		}
		double slack = requiredDistance*requiredDistance - shortestDistance*shortestDistance;
		if (slack < 0)
			return viaPoints;
		double viaPtDistance =  Math.sqrt(slack/4);
		for (int i = 0; i < numRoutes; i++) {
			// Uniform direction in radians over [0, 2π), so repeated calls give different via
			// points.
			double angle = r.nextDouble()*2*Math.PI;
			IPointEG viaPointCandidate = MetricCalculator.destinationPoint128(MetricCalculator.MetricType.Spheroidal, midPoint, angle, viaPtDistance);
			// Takes the start point of the nearest line rather than its nearer end. Duplicate via
			// points are possible.
			IRoadNetPoint viaPoint = searcher.nearestNeighbors(viaPointCandidate, 1).get(0).getStartPoint();
			viaPoints.add(viaPoint);
		}
		return viaPoints;
	}
	
	/**
	 * Function creates multiple via points by
	 * a) creating a random set of K points from the shortest path.
	 * b) Creating a via point that is (requiredDistance-shortestDistance)/2 units away from each point in the above random set
	 * @param shortestPath - input route for which via route(s) needs to be computed
	 * @param shortestDistance - length of input route shortest path
	 * @param requiredDistance - required length of each route whose via point(s) need to computed
	 * @param numRoutes - number of via routes to create
	 * @throws STException
	 */
	public static List<IRoadNetPoint> getViaPointsFromKPoints(List<IRoadNetPoint> shortestPath, double shortestDistance, double requiredDistance, int numRoutes, IRoadNetSpatialSearcher searcher) throws STException {
		List<IRoadNetPoint> viaPoints = new LinkedList<IRoadNetPoint>();
		if (shortestDistance >= requiredDistance) {
			return viaPoints;
		}
		Random r = new Random();
		// Half of the extra length, since the detour goes out to the via point and back. For
		// example, required 10 and shortest 6 gives 2.
		double viaPtDistance = (requiredDistance - shortestDistance)/2;
		List<IRoadNetPoint> randomK = new LinkedList<IRoadNetPoint>(); 
		int sampled = 0;
		// Short paths use every point once and pad with the middle point. For example, 3 points
		// and numRoutes 5 pick indices 0, 1, 2, 1, 1. An empty path with numRoutes above 0 throws
		// on get.
		if (shortestPath.size() < numRoutes) {
			randomK.addAll(shortestPath);
			sampled += randomK.size();
			int midPtIndex = shortestPath.size()/2;
			while (sampled < numRoutes) {
				randomK.add(shortestPath.get(midPtIndex));
				sampled++;
			}
		} else {
			// Sampling is with replacement, so the same path point can be picked more than once.
			// numRoutes of 0 or less yields an empty list.
			while (sampled < numRoutes) {
				int index = r.nextInt(shortestPath.size());
				randomK.add(shortestPath.get(index));
				sampled++;
			}		
		}
		for (IRoadNetPoint p : randomK) {
			double angle = r.nextDouble()*2*Math.PI;
			IPointEG viaPointCandidate = MetricCalculator.destinationPoint128(MetricCalculator.MetricType.Spheroidal, new PointEG(p.getLatitude(), p.getLongitude()), angle, viaPtDistance);
			// As in the mid point approach, the nearest line's start point is used as the via
			// point.
			IRoadNetPoint viaPoint = searcher.nearestNeighbors(viaPointCandidate, 1).get(0).getStartPoint();
			viaPoints.add(viaPoint);
		}
		return viaPoints;
	}
}
