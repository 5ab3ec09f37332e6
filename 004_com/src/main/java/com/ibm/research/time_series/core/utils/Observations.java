/*
 * Static factories: newBuilder returns a fresh TSBuilder, optionally sized by an estimate, and
 * empty returns a mutable collection backed by a new empty list.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.ArrayList;

/***
 * Helper class for quick creation of observations.
 */
public class Observations {

    /**
     * @return observation builder.
     */
    public static <T> TSBuilder<T> newBuilder(){
        return new TSBuilder<T>();
    }

    public static <T> TSBuilder<T> newBuilder(int estimate){
        return new TSBuilder<T>(estimate);
    }

    public static <T> ObservationCollection<T> empty(){
        // Each call builds a new list, so callers never share one empty instance.
        return new MutableObservationCollection<T>(new ArrayList<Observation<T>>(), false, null);
    }

}
