package com.ibm.research.fanlensbrowser;

import java.awt.geom.Point2D;

/**
 * Maps a point to another; out may be the same object as in.
 */
public interface PointTransform {
	Point2D transform(Point2D in, Point2D out);
}
