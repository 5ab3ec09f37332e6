/*
 * Builds the exact sequence matcher. It copies the series into a list in iteration order and
 * slides a window the length of the sequence along it. The first window whose observations equal
 * the sequence's item sets one by one is returned as a new collection; if no window matches, the
 * result is null.
 */
package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * Sequence matchers.
 */
public class SequenceMatchers {

    /**
     * @return a matcher that finds the sequence's item sets as consecutive observations of the
     * series, equal one to one; the first such run is the match
     */
    public static <T> SequenceMatcher<T> exact() {
        return new SequenceMatcher<T>() {
            // Kept fixed because writeJson Java-serialises the matcher into a model's JSON, so a
            // saved model needs the same id to load.
            private static final long serialVersionUID = -3349829101386617071L;

            @Override
            public ObservationCollection<ItemSet<T>> matches(ItemSetSequence<T> sequence,
                                                             ObservationCollection<ItemSet<T>> series) {
                List<Observation<ItemSet<T>>> observations = new ArrayList<>(series.toCollection());
                int n = sequence.itemsets.size();
                // A series shorter than the sequence never enters the loop and gives null. An
                // empty sequence matches at start 0 with no observations.
                for (int start = 0; start + n <= observations.size(); start++) {
                    int i = 0;
                    // For the sequence [a],[b] over x, a, b, the window at 0 stops at i = 0. The
                    // window at 1 reaches i = 2, so the observations of a and b are returned.
                    while (i < n && sequence.itemsets.get(i).equals(observations.get(start + i).getValue())) {
                        i++;
                    }
                    if (i == n) {
                        TSBuilder<ItemSet<T>> builder = new TSBuilder<>(n);
                        observations.subList(start, start + n).forEach(builder::add);
                        return builder.result();
                    }
                }
                return null;
            }

            @Override
            public String toString() {
                return "type=sequence,matcher=exact";
            }
        };
    }
}
