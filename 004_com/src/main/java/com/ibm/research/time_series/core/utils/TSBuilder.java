package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.ArrayList;

/**
 * Gathers observations in any order; result() gives them in ascending tick order (observations at
 * one tick keep the order they were added in).
 *
 * @param <T> value type
 */
public class TSBuilder<T> {
    private ArrayList<Observation<T>> observations;

    public TSBuilder() {
        this.observations = new ArrayList<>();
    }

    public TSBuilder(int estimate) {
        this.observations = new ArrayList<>(Math.max(estimate, 0));
    }

    public TSBuilder<T> add(Observation<T> observation) {
        observations.add(observation);
        return this;
    }

    public TSBuilder<T> add(long timeTick, T value) {
        return add(new Observation<>(timeTick, value));
    }

    public TSBuilder<T> addAll(Iterable<Observation<T>> obs) {
        obs.forEach(observations::add);
        return this;
    }

    public int size() {
        return observations.size();
    }

    public boolean isEmpty() {
        return observations.isEmpty();
    }

    public ObservationCollection<T> result() {
        return result(null);
    }

    /**
     * @param trs time reference of the ticks, null for the default one
     */
    public ObservationCollection<T> result(TRS trs) {
        return new MutableObservationCollection<>(observations, isSorted(), trs);
    }

    private boolean isSorted() {
        for (int i = 1; i < observations.size(); i++) {
            if (observations.get(i - 1).getTimeTick() > observations.get(i).getTimeTick()) return false;
        }
        return true;
    }
}
