package com.ibm.research.time_series.core.core_transforms.general;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Description of a series: the gaps between consecutive ticks, its most frequent value, how many
 * distinct values it holds, its first and last observation and its size.
 *
 * @param <T> value type
 */
public class Stats<T> implements Serializable {
    private static final long serialVersionUID = -2069012399426962734L;
    public final long minInterArrivalTime;
    public final long maxInterArrivalTime;
    public final double meanInterArrivalTime;
    /** most frequent value (the first seen among equally frequent ones) */
    public final T top;
    public final long unique;
    /** how often top occurs */
    public final long frequency;
    public final Observation<T> first;
    public final Observation<T> last;
    public final long count;

    /**
     * Describes the observations; gap fields are 0 when there are fewer than two, first/last/top
     * null when there are none.
     */
    public Stats(ObservationCollection<T> observations) {
        long min = Long.MAX_VALUE, max = 0, n = 0;
        Observation<T> prev = null;
        Map<T, Long> counts = new HashMap<>();
        T topValue = null;
        long topCount = 0;
        for (Observation<T> o : observations) {
            if (prev != null) {
                long gap = o.getTimeTick() - prev.getTimeTick();
                min = Math.min(min, gap);
                max = Math.max(max, gap);
            }
            long c = counts.merge(o.getValue(), 1L, Long::sum);
            if (c > topCount) {
                topCount = c;
                topValue = o.getValue();
            }
            prev = o;
            n++;
        }
        this.count = n;
        this.minInterArrivalTime = n < 2 ? 0 : min;
        this.maxInterArrivalTime = max;
        this.meanInterArrivalTime = n < 2 ? 0.0
                : (double) (observations.last().getTimeTick() - observations.first().getTimeTick()) / (n - 1);
        this.top = topValue;
        this.unique = counts.size();
        this.frequency = topCount;
        this.first = n == 0 ? null : observations.first();
        this.last = prev;
    }

    @Override
    public String toString() {
        return "minInterArrivalTime: " + minInterArrivalTime + "\nmaxInterArrivalTime: " + maxInterArrivalTime
                + "\nmeanInterArrivalTime: " + meanInterArrivalTime + "\ntop: " + top + "\nunique: " + unique
                + "\nfrequency: " + frequency + "\nfirst: " + first + "\nlast: " + last + "\ncount: " + count;
    }
}
