/*
 * Builds a MarkovModel of a fixed order from one segment. The values are copied into a list in
 * order, and each window of order consecutive values goes to the model as a history, together with
 * the value that follows it.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.ts_functions.algorithms.markov.MarkovModel;

import java.util.ArrayList;
import java.util.List;

/** A Markov model of the given order fed every run of order values with the value after it. */
class MarkovModelCreation<T> extends UnaryReducer<T, MarkovModel<T>> {
    private static final long serialVersionUID = -1707311961960426040L;

    private final int order;

    MarkovModelCreation(int order) {
        this.order = order;
    }

    @Override
    public MarkovModel<T> reduceSegment(Segment<T> segment) {
        MarkovModel<T> model = new MarkovModel<>(order);
        List<T> values = new ArrayList<>();
        segment.forEach(o -> values.add(o.getValue()));
        // Starting at index order keeps every window full: order 2 with values a, b, c, d gives
        // the updates ([a,b], c) and ([b,c], d). Fewer than order+1 values leave the model without
        // transitions.
        for (int i = order; i < values.size(); i++) {
            model.update(new ArrayList<>(values.subList(i - order, i)), values.get(i));
        }
        return model;
    }
}
