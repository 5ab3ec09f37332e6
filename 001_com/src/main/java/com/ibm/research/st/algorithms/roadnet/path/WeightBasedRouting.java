/*
 * Finds a lowest-weight route between two arbitrary locations by snapping each location to a road
 * net point with Utils.getNearestRoadNetPointForLocation and handing both points to a path finder
 * built over the graph's reverse adjacency graph. The two public methods differ only in which path
 * finder they construct. Both share the graph, searcher and distance calculator set once in the
 * constructor. An STException from snapping or path finding comes back as a null Route, so callers
 * must check for null.
 */
package com.ibm.research.st.algorithms.roadnet.path;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.roadnet.search.IRoadNetSpatialSearcher;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.roadnet.IRoadNetGraph;
import com.ibm.research.st.datamodel.roadnet.IRoadNetPoint;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Class to enable routing based on lowest weight.
 * In this case weight is implicitly defined based on the path finder specified.
 */
public class WeightBasedRouting implements Serializable {
	IRoadNetGraph rng;
	IRoadNetSpatialSearcher searcher;
	IRoadNetLineDistanceCalculator distanceCalculator;
	public WeightBasedRouting(IRoadNetGraph rng, IRoadNetSpatialSearcher searcher, IRoadNetLineDistanceCalculator distanceCalculator) {
		this.rng = rng;
		this.searcher = searcher;
		this.distanceCalculator = distanceCalculator;
	}
	
	public Route getLowestWeightRouteDijkstra(IPointEG start, IPointEG end) {
		return getLowestWeightRoute(start, end, new DijkstraPathFinder(rng.getReverseAdjacencyGraph(), distanceCalculator));
	}
	public Route getLowestWeightRouteAStar(IPointEG start, IPointEG end) {
		return getLowestWeightRoute(start, end, new AStarPathFinder(rng.getReverseAdjacencyGraph(), distanceCalculator));
	}
	
	/**
	 * getShortestPath fills roadPoints as an out-parameter and returns the cumulative weight; both
	 * go into the Route. Snapping returns whichever endpoint of the nearest line is closer, so the
	 * route runs between line endpoints rather than the exact input locations.
	 */
	private Route getLowestWeightRoute(IPointEG start, IPointEG end, IRoadNetPathFinder pathFinder) {
		try {
			IRoadNetPoint s = Utils.getNearestRoadNetPointForLocation(start, searcher);
			IRoadNetPoint e = Utils.getNearestRoadNetPointForLocation(end, searcher);
			List<IRoadNetPoint> roadPoints = new LinkedList<IRoadNetPoint>();
			double cumulativeWeight = pathFinder.getShortestPath(s, e, roadPoints);
			return new Route(roadPoints, cumulativeWeight);
		} catch (STException e) {
			System.out.println("Unable to find a route");
			e.printStackTrace();
			return null;
		}	
	}
}
