/*
 * Accumulates a weight per distinct item in a LinkedHashMap, so items keep the order in which they
 * were first added, and every read returns them in that order.
 */
package com.ibm.research.time_series.ts_functions.algorithms.markov;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Weights of items.
 */
public class Histogram<X> implements Serializable {
    private static final long serialVersionUID = -1217469001460305447L;
    private final Map<X, Double> weights = new LinkedHashMap<>();

    /** Adds weight to the item's weight. */
    public void add(X item, double weight) {
        // Adding to an existing item sums the weights; for example, add(a, 0.2) then add(a, 0.3)
        // gives a=0.5.
        weights.merge(item, weight, Double::sum);
    }

    /** @return the heaviest item (the first added among equals), empty when there is none */
    public Optional<ItemWeight<X>> getMax() {
        ItemWeight<X> max = null;
        for (Map.Entry<X, Double> e : weights.entrySet()) {
            if (max == null || e.getValue() > max.weight) max = new ItemWeight<>(e.getKey(), e.getValue());
        }
        return Optional.ofNullable(max);
    }

    public List<ItemWeight<X>> getItems() {
        // Builds a fresh list in first-added order, so changing it does not alter the histogram.
        List<ItemWeight<X>> result = new ArrayList<>();
        weights.forEach((k, v) -> result.add(new ItemWeight<>(k, v)));
        return result;
    }

    @Override
    public String toString() {
        // Prints the entries as item:weight in list brackets.
        return getItems().toString();
    }
}
