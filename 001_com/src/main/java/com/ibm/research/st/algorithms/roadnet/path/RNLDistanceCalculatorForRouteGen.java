package com.ibm.research.st.algorithms.roadnet.path;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.metrics.sg.SpheroidalMetric;
import com.ibm.research.st.datamodel.roadnet.IRoadNetLine;
import com.ibm.research.st.datamodel.roadnet.IRoadNetPoint;

import java.util.HashSet;
import java.util.Set;

/**
 * RoadNetLine distance calculator used for route generation. 
 */
public class RNLDistanceCalculatorForRouteGen implements
		IRoadNetLineDistanceCalculator {

	Set<IRoadNetLine> edges;
	/**
	 * Edges in the set are made ten times dearer rather than forbidden, so a path can still use
	 * them when no alternative exists.
	 */
	final int multiplier = 10; 
	
	public RNLDistanceCalculatorForRouteGen() {
		edges = new HashSet<IRoadNetLine>();
	}
	
	public RNLDistanceCalculatorForRouteGen(Set<IRoadNetLine> seen) {
		// The given set is kept by reference, so updateEdgeSet also adds into the caller's set.
		edges = seen;
	}
	@Override
	/**
	 * If the given @param line doesn't exist in the list of RoadNetLines @var edges that has
	 * to be avoided, then return length of line, otherwise return multiplier*length_of_line
	 */
	public double getRoadNetLineDistance(IRoadNetLine line) {
		double len = 0;
		try {
			// If the length cannot be read, the line costs 0.
			len = line.getLength();
		} catch (STException e) {
			e.printStackTrace();
		}
		if(edges.contains(line))
			return  multiplier*len;
		return len;
	}

	@Override
	public double getLowerBoundDistance(IRoadNetPoint start, IRoadNetPoint curr) {
		// This is a straight-line distance with no multiplier applied.
		return SpheroidalMetric.getInstance().distance(start.getLatitude(), start.getLongitude(), curr.getLatitude(), curr.getLongitude());
	}

	// whenever a new edge set is to be avoided, call this update func
	@Override
	public boolean updateEdgeSet(Set<IRoadNetLine> e) {
		return edges.addAll(e);
	}
}
