/*
 * Serves time series reads straight from an in-memory ObservationCollection: read picks the
 * observations in a tick range, and start and end report the first and last ticks.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;

import java.io.Serializable;
import java.util.Iterator;

class ObservationCollectionReader<T> implements TimeSeriesReader<T>, Serializable {

    private static final long serialVersionUID = 6954318797290659068L;
    private ObservationCollection<T> observations;

    ObservationCollectionReader(ObservationCollection<T> tsIn) {
        this.observations = tsIn;
    }

    @Override
    public void close() {
    }

    /**
     * return an iterator over this reader
     */
    @Override
    public Iterator<Observation<T>> read(long t1, long t2, boolean inclusiveIfBoundsNotExist) {
        // An empty collection returns an empty iterator before getFloor or getCeiling is
        // consulted.
        if (this.observations.isEmpty()) {
            return Observations.<T>empty().iterator();
        }

        long from;
        long to;
        // When set, t1 and t2 are replaced by TimeSeriesReader.getFloor and getCeiling on the
        // collection; otherwise they are used as given. Either way both subSet ends are inclusive.
        if (inclusiveIfBoundsNotExist) {
            from = TimeSeriesReader.getFloor(this.observations, t1);
            to = TimeSeriesReader.getCeiling(this.observations, t2);
        } else {
            from = t1;
            to = t2;
        }
        return this.observations.subSet(from, true, to, true).iterator();
    }

    @Override
    public long start() {
        // With no observations the range is open on both sides: Long.MIN_VALUE here and
        // Long.MAX_VALUE in end.
        return this.observations.isEmpty() ? Long.MIN_VALUE : this.observations.first().getTimeTick();
    }

    @Override
    public long end() {
        return this.observations.isEmpty() ? Long.MAX_VALUE : this.observations.last().getTimeTick();
    }
}
