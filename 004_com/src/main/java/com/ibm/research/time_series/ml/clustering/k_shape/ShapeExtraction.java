/*
 * Package-private contract that reduces a matrix of points to a single vector.
 */
package com.ibm.research.time_series.ml.clustering.k_shape;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

interface ShapeExtraction {

    RealVector apply(RealMatrix points);

}
