package com.ibm.research.st.algorithms.roadnet.path;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.metrics.sg.SpheroidalMetric;
import com.ibm.research.st.datamodel.roadnet.IRoadNetGraph;
import com.ibm.research.st.datamodel.roadnet.IRoadNetLine;
import com.ibm.research.st.datamodel.roadnet.IRoadNetPoint;
import com.ibm.research.st.io.roadnet.RoadNetIOUtils;

import java.util.Properties;
import java.util.Set;

public class TimeRNLDistCalc implements IRoadNetLineDistanceCalculator {
	IRoadNetGraph rng;
	
	public TimeRNLDistCalc(IRoadNetGraph rng) {
		this.rng = rng;
	}
    // calculates the travel duration (in hours) for the given road line
	// if 'maxSpeed' property is given, then it uses that to calculate length/time
	// else, it uses a default speed to calculate the duration.
	@Override
	public double getRoadNetLineDistance(IRoadNetLine line) {
		// If the length cannot be read, the cost stays close to Double.MAX_VALUE, which in effect
		// rules out the line.
		double distance = Double.MAX_VALUE;
		try {
			// Example: a length of 2400 gives 2.4, and 2.4 / 48 = 0.05 hours when no maxSpeed is
			// set.
			distance = line.getLength()/1000.0;
		} catch (STException e) {
			e.printStackTrace();
		}
		Properties p = rng.getWayProperties(line.getWayId());
		String maxSpeed = p.getProperty("maxSpeed");
		if(maxSpeed != null) {
			// A maxSpeed value that is not numeric throws NumberFormatException; a value of "0"
			// gives an infinite cost.
			return (distance)/Double.valueOf(maxSpeed); // causes it to take the line with highest speed
		}
		return (distance)/48.0; // default speed of 48 km/h when no maxSpeed is given
	}

	@Override
	public double getLowerBoundDistance(IRoadNetPoint start, IRoadNetPoint curr) {
		// find distance assuming a straight line from start point to current point and travel at the speed of the fastest road (motorway by default)
		double d = SpheroidalMetric.getInstance().distance(start.getLatitude(), start.getLongitude(), curr.getLatitude(), curr.getLongitude());
		return (d/1000.0)/RoadNetIOUtils.HIGHWAY_TYPE_TO_SPEED_KMPH[6]; // d/speed
	}

	@Override
	public boolean updateEdgeSet(Set<IRoadNetLine> e) {
		// This calculator keeps no edge set, so updates are ignored and always report true.
		return true;
	}
}
