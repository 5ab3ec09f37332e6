package com.ibm.research.time_series.transforms.reducers.similarity.dtw.algorithm;

import java.io.Serializable;

/**
 * The distance between two values.
 */
public interface IObjectDistanceCalculator<T> extends Serializable {
    double distance(T o1, T o2);
}
