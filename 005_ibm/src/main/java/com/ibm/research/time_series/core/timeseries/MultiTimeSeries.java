package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Time series by key.
 *
 * @param <K> key type
 * @param <T> value type
 */
public class MultiTimeSeries<K, T> implements Serializable {
    private static final long serialVersionUID = -8453391838934012339L;
    protected final Map<K, TimeSeries<T>> timeSeriesMap;

    public MultiTimeSeries(Map<K, TimeSeries<T>> timeSeriesMap) {
        this.timeSeriesMap = new LinkedHashMap<>(timeSeriesMap);
    }

    /** @return each key's observations */
    public Map<K, ObservationCollection<T>> collect() {
        Map<K, ObservationCollection<T>> result = new LinkedHashMap<>();
        timeSeriesMap.forEach((k, ts) -> result.put(k, ts.collect()));
        return result;
    }

    /**
     * @return each key's series replaced by f of the key and its observations (computed on read)
     */
    public <R> MultiTimeSeries<K, R> mapSeriesWithKey(UnaryMapFunction<Pair<K, ObservationCollection<T>>, ObservationCollection<R>> f) {
        Map<K, TimeSeries<R>> result = new LinkedHashMap<>();
        timeSeriesMap.forEach((k, ts) -> result.put(k, new TimeSeries<R>(
                (t1, t2, inclusive) -> TimeSeries.fromObservations(f.evaluate(new Pair<>(k, ts.collect()))).getValues(t1, t2, inclusive),
                Long.MIN_VALUE, Long.MAX_VALUE, ts.getTRS())));
        return new MultiTimeSeries<>(result);
    }

    /**
     * @param combine binary transform folding one key's series into the series gathered so far
     *                (such as JoinTransformers.fullJoin(zero, f)); the first fold starts from an
     *                empty series
     * @return one series over all keys
     */
    public <R> TimeSeries<R> aggregateSeries(BinaryTransform<R, T, R> combine) {
        TimeSeries<R> result = TimeSeries.fromObservations(Observations.<R>empty());
        for (TimeSeries<T> ts : timeSeriesMap.values()) {
            result = result.transform(ts, combine);
        }
        return result;
    }

    /** @return each key with its observations */
    @Override
    public String toString() {
        return collect().toString();
    }

    /** Prints each key and its observations. */
    public void print() {
        collect().forEach((k, oc) -> {
            System.out.println(k + ":");
            oc.forEach(System.out::println);
        });
    }
}
