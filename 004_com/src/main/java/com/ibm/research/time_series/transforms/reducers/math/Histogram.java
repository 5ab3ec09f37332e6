package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Counts the values of a segment in numDivisions equal buckets over [min, max] (max itself falls in
 * the last bucket; values outside the range are not counted). With normalize the counts are
 * divided by the number of values counted.
 */
public class Histogram extends UnaryReducer<Double, List<Double>> {
    private static final long serialVersionUID = -1998364718212370165L;
    private final double min;
    private final double max;
    private final int numDivisions;
    private final boolean normalize;

    public Histogram(double min, double max, int numDivisions, boolean normalize) {
        this.min = min;
        this.max = max;
        this.numDivisions = numDivisions;
        this.normalize = normalize;
    }

    @Override
    public List<Double> reduceSegment(Segment<Double> segment) {
        List<Double> buckets = new ArrayList<>(Collections.nCopies(numDivisions, 0.0));
        double width = (max - min) / numDivisions;
        int counted = 0;
        for (Observation<Double> obs : segment) {
            double v = obs.getValue();
            if (v < min || v > max) continue;
            int i = Math.min(numDivisions - 1, (int) ((v - min) / width));
            buckets.set(i, buckets.get(i) + 1);
            counted++;
        }
        if (normalize && counted > 0) {
            for (int i = 0; i < numDivisions; i++) buckets.set(i, buckets.get(i) / counted);
        }
        return buckets;
    }

    @Override
    public Object clone() {
        return new Histogram(min, max, numDivisions, normalize);
    }
}
