/*
 * Serializable function that gives the distance between two observation collections of the same
 * vector type, boxed as a Double.
 */
package com.ibm.research.time_series.ml.clustering.k_means.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.Serializable;

/**
 *
 * @param <T> the vector type.
 */
public interface DistanceComputer<T> extends Serializable {

    Double compute(ObservationCollection<T> c1, ObservationCollection<T> c2);
}
