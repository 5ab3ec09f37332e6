package com.ibm.research.fanlensbrowser;

/**
 * Maps coordinates to a projected point in graphical space.
 * 
 * @see java.awt.geom.Point2D
 * @see RadialLayout
 */
public interface PointMapper {
    /**
     * Given a pair of coordinates, return a projected point-like object.
     * 
     * @param u first coordinate to map
     * @param v second coordinate to map
     * @return the mapped point
     */
    public Object map(double u, double v);
    
} // end of interface PointMapper
