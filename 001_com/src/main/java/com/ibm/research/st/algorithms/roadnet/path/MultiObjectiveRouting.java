package com.ibm.research.st.algorithms.roadnet.path;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.roadnet.search.IRoadNetSpatialSearcher;
import com.ibm.research.st.algorithms.roadnet.search.RoadNetGridSearcher;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ICurveEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.roadnet.IRoadNetGraph;
import com.ibm.research.st.datamodel.roadnet.IRoadNetLine;
import com.ibm.research.st.datamodel.roadnet.IRoadNetPoint;
import com.ibm.research.st.datamodel.roadnet.IRoadNetReverseAdjacencyGraph;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * This class will be used for customized routing which uses supplementary information like number of
 * Points of Interest (POIs) for the edges and the desired distance/time to complete the route.
 * It also optimizes wrt supplementary route properties.
 */
public class MultiObjectiveRouting implements Serializable {
	private static final long serialVersionUID = -6207995886656606693L;
	
	static final int NUM_ROUTES = 3; // number of customized routes to be returned
	IRoadNetGraph rng;
	RoadNetProperties properties;
	IRoadNetSpatialSearcher searcher;
	
	public MultiObjectiveRouting(IRoadNetGraph rng, RoadNetProperties p) {
		this.rng = rng;
		properties = p;
		
		try {
			// If the grid searcher cannot be built, construction fails instead of leaving the
			// searcher null.
			searcher = new RoadNetGridSearcher(rng);
		} catch (STException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}


	/**
	 * Get customized round trips from a start location to the start location, trying to
	 * minimize the difference between the complete route properties and the required values
	 * @param startLocation
	 * @param distance - distance/time required to complete the route
	 * @param routeMetrics - Map of required route metrics like number of POIs along the route
	 * @return 
	 */
	public List<Route> getBestPaths(IPointEG startLocation, double distance, Properties routeMetrics) {
	    // If the lookup fails, no routes are returned; otherwise startPoint is passed on as both
	    // start and end of the round trip.
	    IRoadNetPoint startPoint=null;
		try {
			startPoint = Utils.getNearestRoadNetPointForLocation(startLocation, searcher);
		} catch (STException e) {			
			e.printStackTrace();
			return new LinkedList<Route>();
		}
	    return getBestPath(startPoint, startPoint, distance, routeMetrics);
	}
	
	/**
	 * Get customized routes from a start to an end location, trying to
	 * minimize the difference between the complete route properties and the required values
	 * @param startLocation
	 * @param endLocation
	 * @param distance - distance/time required to complete the route
	 * @param routeMetrics - Map of required route metrics like number of POIs along the route
	 * @return 
	 */
	public List<Route> getBestPaths(IPointEG startLocation, IPointEG endLocation, double distance, Properties routeMetrics) {
		
		IRoadNetPoint startPoint=null, endPoint=null; 
		try {
			startPoint = Utils.getNearestRoadNetPointForLocation(startLocation, searcher);
			endPoint = Utils.getNearestRoadNetPointForLocation(endLocation, searcher);
		} catch (STException e) {			
			e.printStackTrace();
			return new LinkedList<Route>();
		}
		return getBestPath(startPoint, endPoint, distance, routeMetrics);
	}
	
	
	/**
	 * Get customized round trips through POIs. Trying to minimize the difference between
	 * provided route metrics and received metrics. 
	 * @param startLocation
	 * @param distance	- distance/time required to complete the route
	 * @param viaEntities	- list of via points/edges which the route should go through
	 * @param routeMetrics - Map of required route metrics like number of POIs along the route
	 * @return
	 */
	public List<Route> getBestPathsThroughPOIs(IPointEG startLocation, double distance, List<ViaEntity> viaEntities, Properties routeMetrics) {
	    return getBestPathThroughPOIs(startLocation, startLocation, distance, viaEntities, routeMetrics);
	}
	
	public List<Route> getBestPathsThroughPOIs(IPointEG startLocation, IPointEG endLocation, double distance, List<ViaEntity> viaEntities, Properties routeMetrics) {
	    return getBestPathThroughPOIs(startLocation, endLocation, distance, viaEntities, routeMetrics);
	}
	
	/** 
	 * Get the best routes between provided start and end points, each of which passes through
	 * a via point chosen from the shortest path between them. 
	 *  
	 */
	private List<Route> getBestPath(IRoadNetPoint startPoint, IRoadNetPoint endPoint, double distance, Properties routeMetrics) {
		IRoadNetReverseAdjacencyGraph revRng = rng.getReverseAdjacencyGraph();
		// Dijkstra runs over the reverse adjacency graph, the same graph that getEdgeList uses to
		// turn point sequences back into edges.
		IRoadNetPathFinder pf = new DijkstraPathFinder(revRng);
		List<Route> routes = new LinkedList<Route>();
		
		try {
			List<IRoadNetPoint> sp = new LinkedList<IRoadNetPoint>();
			double sdist = pf.getShortestPath(startPoint, endPoint, sp);
			
			// An empty point list means no path was found, so no routes are returned.
			if(sp.isEmpty()) {
				return routes;
			}
			
			// NUM_ROUTES is passed as the via-point count; each via point found yields at most one
			// candidate route.
			List<IRoadNetPoint> viaPoints = Utils.getViaPointsFromKPoints(sp, sdist, distance, NUM_ROUTES, searcher);
			if(viaPoints.isEmpty()) {
				// This route uses the two-argument constructor, so its deviation is 0 and it sorts
				// ahead of any scored route.
				routes.add(new Route(sp, sdist));
			}
			
			for(IRoadNetPoint viaPoint : viaPoints) {
				List<IRoadNetPoint> startToVia = new LinkedList<IRoadNetPoint>();
				pf.getShortestPath(startPoint, viaPoint, startToVia);
				List<IRoadNetLine> startViaEdges = getEdgeList(startToVia);
				Set<IRoadNetLine> edgeSet = new HashSet<IRoadNetLine>(startViaEdges);
				
				// Edges already used on the outward leg cost ten times their length here, so the
				// return leg tends to take other roads instead of retracing them.
				IRoadNetPathFinder pf1 = new DijkstraPathFinder(revRng, new RNLDistanceCalculatorForRouteGen(edgeSet));
				List<IRoadNetPoint> viaToEnd = new LinkedList<IRoadNetPoint>();
				pf1.getShortestPath(viaPoint, endPoint, viaToEnd);
				List<IRoadNetLine> viaEndEdges = getEdgeList(viaToEnd);
				
				// This collects the edges of both legs before the emptiness check, because only
				// the combined edge list is scored.
				startViaEdges.addAll(viaEndEdges);
				
				if(!startToVia.isEmpty() && !viaToEnd.isEmpty()) {
					// The via point is both the last point of startToVia and the first point of
					// viaToEnd.
					viaToEnd.remove(0); // to avoid duplication of via point
					startToVia.addAll(viaToEnd);
					
					// check if path is close to distance and whether it has the required properties
					// construct property list
					Vector<Double> reqdProperties = new Vector<Double>();
					// Index 0 is the target distance, matching the summed edge length at index 0
					// of the cumulative metrics; the same pnames set orders the rest of both
					// vectors.
					reqdProperties.add(distance);
					Set<String> pnames = routeMetrics.stringPropertyNames();
					for(String pname : pnames) {
						double val = Double.valueOf(routeMetrics.getProperty(pname));
						reqdProperties.add(val);
					}
					Vector<Double> cumulativeEdgeMetrics = getCumulativePathMetrics(startViaEdges, pnames);
					
					double rmse = getRMSE(reqdProperties, cumulativeEdgeMetrics);
					// The path cost is the summed edge length at index 0, not the value returned
					// by Dijkstra.
					if(!cumulativeEdgeMetrics.isEmpty())
						routes.add(new Route(startToVia, cumulativeEdgeMetrics.get(0), rmse));
				}
			}
		} catch (STException e) {
			e.printStackTrace();
		}
		
		// sort the route based on deviation from required path properties
		sortRoutes(routes);
		return routes;
	}

	private List<Route> getBestPathThroughPOIs(IPointEG startLocation, IPointEG endLocation, double distance, List<ViaEntity> viaEntities, Properties routeMetrics) {
		IRoadNetReverseAdjacencyGraph revRng = rng.getReverseAdjacencyGraph();
		IRoadNetPathFinder pf = new DijkstraPathFinder(revRng);
		List<Route> routes = new LinkedList<Route>();
		// Insertion order is kept so the segments can be joined in travel order. Value layout: [0]
		// = segment length, [1] = -1 for a segment between vias or 0 for a segment along a via
		// edge.
		Map<List<IRoadNetPoint>, double[]> shortestPaths = new LinkedHashMap<List<IRoadNetPoint>, double[]>();
		double totalCurrDist=0;
		try {
			IRoadNetPoint prev = Utils.getNearestRoadNetPointForLocation(startLocation, searcher);
			for(ViaEntity entity : viaEntities) {
				if(entity.getViaEntityType().toString().equals("POINT")) { 
					IRoadNetPoint curr = Utils.getNearestRoadNetPointForLocation(entity.getViaPoint(), searcher);
					List<IRoadNetPoint> sp = new LinkedList<IRoadNetPoint>();
					double dist = pf.getShortestPath(prev, curr, sp);
					totalCurrDist += dist;
					double[] d = new double[2];
					d[0] = dist; // distance between via i-1 and via i
					d[1] = -1; // denotes it is a shortest path between vias (as opposed to a path along a via edge)
					shortestPaths.put(sp, d);
					prev = curr;
				}
				else {
					IRoadNetPoint segStart = Utils.getNearestRoadNetPointForLocation(((ICurveEG)entity.getViaEdge()).getStartPoint(), searcher);
					IRoadNetPoint segEnd = Utils.getNearestRoadNetPointForLocation(((ICurveEG)entity.getViaEdge()).getEndPoint(), searcher);
					
					// shortest path from prev to segment start
					List<IRoadNetPoint> sp = new LinkedList<IRoadNetPoint>();
					double dist = pf.getShortestPath(prev, segStart, sp);
					totalCurrDist += dist;
					double[] d = new double[2];
					d[0] = dist;
					d[1] = -1;
					shortestPaths.put(sp, d);
					
					// shortest path from segment start to segment end
					sp = new LinkedList<IRoadNetPoint>();
					dist = pf.getShortestPath(segStart, segEnd, sp);
					totalCurrDist += dist;
					d = new double[2];
					d[0] = dist;
					d[1] = 0; // denotes it is a shortest path along a via edge
					shortestPaths.put(sp, d);
					prev = segEnd;
				}
			}
			// shortest path between last point and endLocation
			List<IRoadNetPoint> sp = new LinkedList<IRoadNetPoint>();
			double dist = pf.getShortestPath(prev, Utils.getNearestRoadNetPointForLocation(endLocation, searcher), sp);
			totalCurrDist += dist;
			double[] d = new double[2];
			d[0] = dist;
			d[1] = -1;
			shortestPaths.put(sp, d);
			
						
			// If the chained shortest paths already reach the requested distance, no detours are
			// added and the segments are joined as they are.
			if((distance-totalCurrDist) <= 0) { // no new points to be added, just copy the current set of via points/edges
				List<IRoadNetPoint> combined = new LinkedList<IRoadNetPoint>();
				IRoadNetPoint last=null;
				for(List<IRoadNetPoint> splist : shortestPaths.keySet()) {
					// Any segment with fewer than two points aborts the join and returns an empty
					// list.
					if(splist.size() < 2)
						return routes;
					combined.addAll(splist);
					// This drops the last point of each segment because the next segment starts
					// with it; the final segment's last point is put back after the loop.
					last = combined.remove(combined.size()-1); // to remove duplication of the last point of one seg with the first point of the next
				}
				combined.add(last);
				routes.add(new Route(combined, totalCurrDist));
				return routes;
			}
			
			List<List<List<IRoadNetPoint>>> allSubPaths = new LinkedList<List<List<IRoadNetPoint>>>();
			// One calculator is shared by every segment and via point. updateEdgeSet only adds
			// edges, so each later detour is also penalised for edges used by earlier ones.
			IRoadNetLineDistanceCalculator calc = new RNLDistanceCalculatorForRouteGen();
			IRoadNetPathFinder pf1 = new DijkstraPathFinder(revRng, calc);
			
			for(Map.Entry<List<IRoadNetPoint>, double[]> e : shortestPaths.entrySet()) {
				List<IRoadNetPoint> viaPoints = new LinkedList<IRoadNetPoint>();
				List<List<IRoadNetPoint>> p = new LinkedList<List<IRoadNetPoint>>(); 				
				// Only segments between vias get detours; a segment along a via edge is kept as
				// its shortest path.
				if(e.getValue()[1] < 0) {
					// generate proportional distances wrt distance of current segment for each segment
					double reqdDist = e.getValue()[0] + (e.getValue()[0]/totalCurrDist)*(distance-totalCurrDist); 
					// get the via points for the current shortestPath that satisfies the extra distance required
					viaPoints = Utils.getViaPointsFromKPoints(e.getKey(), e.getValue()[0], reqdDist, NUM_ROUTES, searcher);
					// add each via point to the path
					
					for(IRoadNetPoint viaPoint : viaPoints) {
						List<IRoadNetPoint> startToVia = new LinkedList<IRoadNetPoint>();
						pf1.getShortestPath(e.getKey().get(0), viaPoint, startToVia);
						List<IRoadNetLine> startViaEdges = getEdgeList(startToVia);
						Set<IRoadNetLine> edgeSet = new HashSet<IRoadNetLine>(startViaEdges);
						calc.updateEdgeSet(edgeSet);
						List<IRoadNetPoint> viaToEnd = new LinkedList<IRoadNetPoint>();
						pf1.getShortestPath(viaPoint, e.getKey().get(e.getKey().size()-1), viaToEnd);
						List<IRoadNetLine> viaEndEdges = getEdgeList(viaToEnd);
						edgeSet = new HashSet<IRoadNetLine>(viaEndEdges);
						calc.updateEdgeSet(edgeSet);
						
						if(!startToVia.isEmpty() && !viaToEnd.isEmpty()) {
							viaToEnd.remove(0); // to avoid duplication of via point
							startToVia.addAll(viaToEnd);
							p.add(startToVia);
						}
					}	
				}
				// If a segment produced no detour, its plain shortest path is the only
				// alternative, so every level of allSubPaths has at least one entry.
				if(viaPoints.isEmpty() || p.isEmpty()) // there were no via points along the current segment, just add the simple shortest path for this segment
					p.add(e.getKey());
				allSubPaths.add(p);
			}
			
			// now construct the actual paths from each via point in each sub path
			List<List<IRoadNetPoint>> allPaths = new LinkedList<List<IRoadNetPoint>>();
			List<IRoadNetPoint> empList = new LinkedList<IRoadNetPoint>();
			// This builds every combination of one alternative per segment. Example: 3, 1 and 3
			// alternatives give 9 full paths.
			generatePaths(allSubPaths, allPaths, 0, empList);
			return getTopRoutes(allPaths, distance, routeMetrics);
		} catch (STException e) {
			e.printStackTrace();
			// This path returns an empty list on failure, like getBestPath may.
			return new LinkedList<Route>();
		}
	}
	
	/// get cumulative path metrics along each edge and aggregate them together
	private Vector<Double> getCumulativePathMetrics(List<IRoadNetLine> path, Set<String> pnames) throws STException {
		Vector<Double> cumulativeEdgeMetrics = new Vector<Double>();
		for(IRoadNetLine edge : path) {
			Vector<Double> edgeProperties = new Vector<Double>();
			edgeProperties.add(edge.getLength());
			// Index 0 is always the edge length; the named properties follow in the order of
			// pnames.
			Properties props = properties.getEdgeProperties(edge.getId());
			for(String pname : pnames) {
				String valStr = props.getProperty(pname);
				double val=0;
				// A property missing on an edge counts as 0.
				if(valStr != null)
					val = Double.valueOf(valStr);
				edgeProperties.add(val);				
			}
			pairwiseSum(cumulativeEdgeMetrics, edgeProperties);
		}
		return cumulativeEdgeMetrics;
	}
	
	/// pairwise sum and assign the sum to the first vector (A = A+B) if B's size>A's size, add the remaining B elements to A
	private void pairwiseSum(Vector<Double> a, Vector<Double> b) {
		for(int i=0; i<b.size(); i++) {
			// On the first edge the accumulator is empty, so each value is appended rather than
			// added.
			if(a.size() <= i)
				a.add(i, b.get(i));
			else {
				a.set(i, a.get(i)+b.get(i));
			}
		}
	}
	
	/**
	 * This sums squared differences over indices present in both vectors and divides by
	 * predicted.size(). Example: required [1000, 5] and predicted [1200, 3] give sqrt((40000 + 4)
	 * / 2) ≈ 141.4. An empty predicted vector gives NaN, but callers add a route only when it is
	 * non-empty.
	 */
	private double getRMSE(Vector<Double> required, Vector<Double> predicted) {
		double rmse=0;
		for(int i=0; i<required.size(); i++) {
			if(predicted.size() > i) { // if predicted property is available
				double diff = predicted.get(i)-required.get(i);
				rmse += diff*diff;
			}
		}
		rmse /= predicted.size();
		return Math.sqrt(rmse);
	}
	
	// sorts the given list of routes based on the deviation in ascending order
	private void sortRoutes(List<Route> routes) {
		// The sort is ascending by deviation. Collections.sort is stable, so tied routes keep
		// their insertion order.
		Collections.sort(routes, new Comparator<Route>() {
			@Override
			public int compare(Route r1, Route r2) {
				double a = r1.getDeviation();
				double b = r2.getDeviation();
				return ((a > b) ? 1 : ((a < b) ? -1 : 0));
			}
		});
	}
	
	/// get a list of edges for a given list of adjacent points
	private List<IRoadNetLine> getEdgeList(List<IRoadNetPoint> path) {
		List<IRoadNetLine> edges = new LinkedList<IRoadNetLine>();
		IRoadNetPoint prev=null;
		for(IRoadNetPoint rnp : path) {
			if(prev != null) {				
				IRoadNetLine edge=null;
				// This checks the lines of the current point in either direction; if several
				// match, the last one wins.
				for(int i=0; i<rng.getReverseAdjacencyGraph().getNumAdjLines(rnp.getId()); i++) {
					IRoadNetLine adjLine = rng.getReverseAdjacencyGraph().getAdjLine(rnp.getId(),i);
					if((adjLine.getStartPoint().equals(rnp) && adjLine.getEndPoint().equals(prev)) || adjLine.getEndPoint().equals(rnp) && adjLine.getStartPoint().equals(prev)) {
						edge = adjLine;
					}
				}
				// A consecutive pair with no connecting line is skipped, so the result can have
				// fewer than size-1 edges.
				if(edge == null) { // no edge was found for this pair
					continue;
				}
				edges.add(edge);
			}
			prev = rnp;
		}
		return edges;
	}
	
	// fill the allPaths list with all possible combination of paths by sequencing paths for each subPath element in order
	private void generatePaths(List<List<List<IRoadNetPoint>>> subPaths, List<List<IRoadNetPoint>> paths, int depth, List<IRoadNetPoint> curr) {
		if(depth == subPaths.size()) { // end of list reached, add current path
			List<IRoadNetPoint> copy = new LinkedList<IRoadNetPoint>();
			copy.addAll(curr);
			paths.add(copy);
			return;
		}
		for(int i=0; i<subPaths.get(depth).size(); i++) {
			List<IRoadNetPoint> currCopy = new LinkedList<IRoadNetPoint>();
			currCopy.addAll(curr);
			List<IRoadNetPoint> sub = subPaths.get(depth).get(i);
			if(!curr.isEmpty() && !sub.isEmpty() && sub.get(0).equals(curr.get(curr.size()-1)))
				currCopy.addAll(sub.subList(1, sub.size())); // skip the point shared with the previous segment
			else
				currCopy.addAll(sub);
			generatePaths(subPaths, paths, depth+1, currCopy);
		}
} 
	
	/// take each path in the given list o paths and sort them based on the distance from 
	/// required values for the properties for the entire route
	// returns top NUM_ROUTES routes
	private List<Route> getTopRoutes(List<List<IRoadNetPoint>> paths, double distance, Properties routeMetrics) throws STException {
		List<Route> routes = new LinkedList<Route>();
		for(List<IRoadNetPoint> path : paths) {
			// find how far the current path deviates from the required properties
			Vector<Double> reqdProperties = new Vector<Double>();
			reqdProperties.add(distance);
			Set<String> pnames = routeMetrics.stringPropertyNames();
			for(String pname : pnames) {
				double val = Double.valueOf(routeMetrics.getProperty(pname));
				reqdProperties.add(val);
			}
			Vector<Double> cumulativeEdgeMetrics = getCumulativePathMetrics(getEdgeList(path), pnames);					
			double rmse = getRMSE(reqdProperties, cumulativeEdgeMetrics);
			if(!cumulativeEdgeMetrics.isEmpty())
				routes.add(new Route(path, cumulativeEdgeMetrics.get(0), rmse));
		}
		sortRoutes(routes);
		// This returns at most NUM_ROUTES routes, those with the lowest deviation.
		if(routes.size() <= NUM_ROUTES)
			return routes;
		
		List<Route> top = new LinkedList<Route>();
		for(int i=0; i<NUM_ROUTES; i++)
			top.add(routes.get(i));
		
		// clear routes to reduce memory usage since the rest of the reference is not required anymore.
		routes.clear();
		return top;
	}
}
