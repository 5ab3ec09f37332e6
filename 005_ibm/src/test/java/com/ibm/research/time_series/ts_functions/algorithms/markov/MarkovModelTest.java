/*
 * Checks an order-1 Markov model: update counts the transition from the last value of a history to
 * the next value, and predict returns continuations of a given length, weighted by probability.
 */
package com.ibm.research.time_series.ts_functions.algorithms.markov;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

public class MarkovModelTest {

    @Test
    public void countsTransitionsFromTheLastOrderValuesAndPredictsByProbability() {
        MarkovModel<String> model = new MarkovModel<>(1);
        // Only "a" of this history counts, so the counts are a to b twice, a to c once and b to a
        // once.
        model.update(Arrays.asList("x", "a"), "b");
        model.update(Collections.singletonList("a"), "b");
        model.update(Collections.singletonList("a"), "c");
        model.update(Collections.singletonList("b"), "a");

        ItemWeight<java.util.List<String>> best = model.predict(Collections.singletonList("a"), 1).getMax().get();
        assertEquals(Collections.singletonList("b"), best.item);
        assertEquals(2.0 / 3, best.weight, 1e-9);
        // Only "b" counts here: b to a (1) followed by a to b (2/3) gives 2/3.
        ItemWeight<java.util.List<String>> two = model.predict(Arrays.asList("z", "b"), 2).getMax().get();
        assertEquals(Arrays.asList("a", "b"), two.item);
        assertEquals(2.0 / 3, two.weight, 1e-9);
        // "c" never appeared as a source, so nothing is predicted.
        assertFalse(model.predict(Collections.singletonList("c"), 1).getMax().isPresent());
    }
}
