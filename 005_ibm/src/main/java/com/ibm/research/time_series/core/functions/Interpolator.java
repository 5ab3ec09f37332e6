package com.ibm.research.time_series.core.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.Serializable;

/**
 * Gives a value at a tick where a series has none, from the observations before it (history,
 * ascending, at most getHistorySize of them) and after it (future, at most getFutureSize).
 */
@FunctionalInterface
public interface Interpolator<T> extends Serializable {
    T interpolate(ObservationCollection<T> history, ObservationCollection<T> future, long timeTick);

    default int getHistorySize() {
        return 1;
    }

    default int getFutureSize() {
        return 1;
    }
}
