/*
 * Reduces two segments of any value types to their mutual information in bits. Values are paired
 * by position, and joint and marginal counts are tallied in hash maps. The sum then runs over the
 * pairs that were seen.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The mutual information (in bits) of two series' values, paired by position. */
class MutualInformation<T1, T2> extends BinaryReducer<T1, T2, Double> {
    private static final long serialVersionUID = 1195830407549584094L;

    @Override
    public Double reduceSegment(Segment<T1> left, Segment<T2> right) {
        Map<Pair<T1, T2>, Integer> joint = new HashMap<>();
        Map<T1, Integer> xs = new HashMap<>();
        Map<T2, Integer> ys = new HashMap<>();
        Iterator<Observation<T2>> it = right.iterator();
        int n = 0;
        for (Observation<T1> x : left) {
            // Stops at the end of the shorter segment, so n is the number of pairs and the extra
            // values of the longer one are ignored.
            if (!it.hasNext()) break;
            T2 y = it.next().getValue();
            joint.merge(new Pair<>(x.getValue(), y), 1, Integer::sum);
            xs.merge(x.getValue(), 1, Integer::sum);
            ys.merge(y, 1, Integer::sum);
            n++;
        }
        // With no pairs the next loop never runs, and the result is 0.
        double mi = 0.0;
        for (Map.Entry<Pair<T1, T2>, Integer> e : joint.entrySet()) {
            double pxy = e.getValue() * 1.0 / n;
            double px = xs.get(e.getKey().left) * 1.0 / n;
            double py = ys.get(e.getKey().right) * 1.0 / n;
            // Only pairs that occurred are summed, so pxy > 0 and the log is defined. For example,
            // the pairs (a,x), (b,y) give n=2, and each term is 0.5·log2(0.5/0.25) = 0.5, for 1
            // bit in total.
            mi += pxy * Math.log(pxy / (px * py)) / Math.log(2);
        }
        return mi;
    }
}
