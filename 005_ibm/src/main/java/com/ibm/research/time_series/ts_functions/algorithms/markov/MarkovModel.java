package com.ibm.research.time_series.ts_functions.algorithms.markov;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Markov chain of a given order: counts which value follows each context of `order` values.
 *
 * @param <T> value type
 */
public class MarkovModel<T> implements Serializable {
    private static final long serialVersionUID = -3371862520599209553L;
    private final int order;
    private final Map<List<T>, Map<T, Long>> transitions = new HashMap<>();

    public MarkovModel(int order) {
        this.order = order;
    }

    private List<T> context(List<T> history) {
        return new ArrayList<>(history.subList(Math.max(0, history.size() - order), history.size()));
    }

    /** Counts one transition from the context ending the history to next. */
    public void update(List<T> history, T next) {
        transitions.computeIfAbsent(context(history), k -> new LinkedHashMap<>()).merge(next, 1L, Long::sum);
    }

    /**
     * @return the continuations of n values after the history, each with its probability; empty when
     * the history's context was never seen
     */
    public Histogram<List<T>> predict(List<T> history, int n) {
        Histogram<List<T>> result = new Histogram<>();
        expand(context(history), new ArrayList<>(), 1.0, n, result);
        return result;
    }

    private void expand(List<T> context, List<T> path, double probability, int n, Histogram<List<T>> result) {
        if (path.size() == n) {
            result.add(new ArrayList<>(path), probability);
            return;
        }
        Map<T, Long> next = transitions.get(context);
        if (next == null) return;
        long total = next.values().stream().mapToLong(Long::longValue).sum();
        for (Map.Entry<T, Long> e : next.entrySet()) {
            List<T> nextContext = new ArrayList<>(context);
            nextContext.add(e.getKey());
            path.add(e.getKey());
            expand(context(nextContext), path, probability * e.getValue() / total, n, result);
            path.remove(path.size() - 1);
        }
    }

    @Override
    public String toString() {
        return "MarkovModel(order=" + order + ", " + transitions + ")";
    }
}
