package com.ibm.research.time_series.core.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Source of a time series: gives the observations of a tick range on each read.
 */
public interface TimeSeriesReader<T> extends Serializable {
    /**
     * @param inclusive when true the range widens to the nearest observation at or outside each bound
     */
    Iterator<Observation<T>> read(long t1, long t2, boolean inclusive);

    void close();

    default long start() {
        return Long.MIN_VALUE;
    }

    default long end() {
        return Long.MAX_VALUE;
    }

    /**
     * @return tick of the last observation at or before t, else t
     */
    static <T> long getFloor(ObservationCollection<T> observations, long t) {
        ObservationCollection<T> head = observations.headSet(t, true);
        return head.isEmpty() ? t : head.last().getTimeTick();
    }

    /**
     * @return tick of the first observation at or after t, else t
     */
    static <T> long getCeiling(ObservationCollection<T> observations, long t) {
        ObservationCollection<T> tail = observations.tailSet(t, true);
        return tail.isEmpty() ? t : tail.first().getTimeTick();
    }
}
