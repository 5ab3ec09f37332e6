/*
 * Reduces a segment of any value type to the Shannon entropy, in bits, of how often each distinct
 * value occurs.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/** The Shannon entropy (in bits) of the frequencies of the values. */
class Entropy<T> extends UnaryReducer<T, Double> {
    private static final long serialVersionUID = 5211604290405283839L;

    @Override
    public Double reduceSegment(Segment<T> segment) {
        // Equal values (by equals and hashCode) share one count; for example, values a, a, b give
        // {a=2, b=1}.
        Map<T, Long> counts = segment.stream().map(Observation::getValue)
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        double n = segment.size();
        // Each probability is count / n, and the terms -p·log2(p) are summed: {a=2, b=1} with n=3
        // gives about 0.918. Counts are at least 1, so p is never 0, and an empty segment gives an
        // empty map and a sum of 0.
        return counts.values().stream().mapToDouble(c -> c / n).map(p -> -p * Math.log(p) / Math.log(2)).sum();
    }
}
