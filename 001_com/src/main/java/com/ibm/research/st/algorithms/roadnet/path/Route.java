/*
 * Holds an ordered list of road-network points with its cost, an optional deviation score and
 * optional properties; getters return the stored references, and toString prints the points, a
 * space, the cost and a newline.
 */
package com.ibm.research.st.algorithms.roadnet.path;

import com.ibm.research.st.datamodel.roadnet.IRoadNetPoint;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

public class Route implements Serializable{
	private static final long serialVersionUID = -689079568179451626L;
	private List<IRoadNetPoint>	routeNodes;
	private double pathCost;
	/**
	 * Stays 0.0 unless passed in or set later; sorting by deviation puts lower values first.
	 */
	private double deviation;
	/**
	 * Null until setProperties is called.
	 */
	private Properties pathProperties;
	
	public Route(List<IRoadNetPoint> routeNodes, double pathCost) {
		this.routeNodes = routeNodes;
		this.pathCost = pathCost;
	}
	
	public Route(List<IRoadNetPoint> routeNodes, double pathCost, double deviation) {
		this.routeNodes = routeNodes;
		this.pathCost = pathCost;
		this.deviation = deviation;		
	}
	
	/**
	 * Returns the stored list itself, so changes to it alter this route.
	 */
	public List<IRoadNetPoint> getPath() {
		return routeNodes;
	}
	
	public void setPathDeviation(double dev) {
		deviation = dev;
	}
	
	public void setProperties(Properties p) {
		pathProperties=p;
	}
	
	public double getPathCost() {
		return pathCost;
	}
	
	public Properties getProperties() {
		return pathProperties;
	}
	
	public double getDeviation() {
		return deviation;	
	}
	
	@Override
	public String toString() {
		return routeNodes.toString() + " " + pathCost + "\n";
	}
}
