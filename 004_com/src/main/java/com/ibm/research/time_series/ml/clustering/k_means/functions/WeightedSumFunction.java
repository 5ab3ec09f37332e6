/*
 * Serializable function that combines two values, weighted by w1 and w2, into one.
 */
package com.ibm.research.time_series.ml.clustering.k_means.functions;

import java.io.Serializable;

public interface WeightedSumFunction<T> extends Serializable {

    T apply(T c1, T c2, double w1, double w2);

}
