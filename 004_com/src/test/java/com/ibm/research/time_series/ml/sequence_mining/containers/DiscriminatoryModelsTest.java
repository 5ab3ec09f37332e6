/*
 * Saves and loads a discriminatory sub-sequence model and a discriminatory item set model, then
 * checks that their statistics and scores survive. It also checks how frequent sub-sequence
 * statistics merge. The helpers build single-item sets, and series whose observations sit at ticks
 * 0, 10, 20 and so on.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.itemset_mining.containers.DiscriminatoryItemSet;
import com.ibm.research.time_series.ml.itemset_mining.containers.DiscriminatoryItemSetModel;
import com.ibm.research.time_series.ml.itemset_mining.containers.DiscriminatoryItemSetStatistics;
import com.ibm.research.time_series.ml.itemset_mining.containers.DurationStatistics;
import com.ibm.research.time_series.ml.itemset_mining.functions.SubSetItemSetMatcherMS;
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatchers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class DiscriminatoryModelsTest {

    private static ItemSet<String> set(String... items) {
        return new ItemSet<>(Arrays.asList(items));
    }

    private static ObservationCollection<ItemSet<String>> series(String... items) {
        TSBuilder<ItemSet<String>> b = new TSBuilder<>();
        // One item set per observation, ten ticks apart, so x, a, b sit at ticks 0, 10 and 20.
        for (int i = 0; i < items.length; i++) b.add(i * 10, set(items[i]));
        return b.result();
    }

    @Test
    public void subSequenceModelSurvivesJsonAndScores() {
        ItemSetSequence<String> ab = new ItemSetSequence<>(Arrays.asList(set("a"), set("b")));
        ItemSetSequence<String> cd = new ItemSetSequence<>(Arrays.asList(set("c"), set("d")));
        // lift 0.8 / 0.2 = 4 and 0.5 / 0.5 = 1
        DiscriminatorySubSequenceStatistics high = new DiscriminatorySubSequenceStatistics(10, 10, 0.8, 2L,
                Collections.singletonList(new InterArrivalStatistics(10, 10, 10, 1, 10, 0)), Arrays.asList(1.0, 4.0));
        // Passes null for both the inter-arrival list and the lifts, so saving is exercised with
        // both missing.
        DiscriminatorySubSequenceStatistics low = new DiscriminatorySubSequenceStatistics(10, 10, 0.5, 5L, null, null);
        // Peaks are null and the matcher is exact. The matcher goes through its Java-serialised
        // JSON field, and the loaded model scores with it.
        DiscriminatorySubSequenceModel<String> model = new DiscriminatorySubSequenceModel<>(
                Arrays.asList(new DiscriminatorySubSequence<>(ab, high, 0), new DiscriminatorySubSequence<>(cd, low, 1)),
                null, SequenceMatchers.exact(), 0.3, LocalDateTime.of(2020, 1, 2, 3, 4), "meta");
        assertEquals(4.0, high.lift(), 1e-9);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.save(out);
        DiscriminatorySubSequenceModel<String> loaded = DiscriminatorySubSequenceModel.load(new ByteArrayInputStream(out.toByteArray()));
        assertNotNull(loaded);
        // Peaks given as null come back null, and the metadata and creation date come back
        // unchanged.
        assertNull(loaded.peaks);
        assertEquals("meta", loaded.metadata);
        assertEquals(LocalDateTime.of(2020, 1, 2, 3, 4), loaded.creationDate);
        // saved in descending lift
        assertEquals(ab, loaded.discriminatorySubSequences.get(0).sequence);
        assertEquals(4.0, loaded.discriminatorySubSequences.get(0).statistics.lift(), 1e-9);
        // The lift list and the inter-arrival average of 10 are restored along with the sequence.
        assertEquals(Arrays.asList(1.0, 4.0), loaded.discriminatorySubSequences.get(0).statistics.lifts);
        assertEquals(10.0, loaded.discriminatorySubSequences.get(0).statistics.interArrivalStatistics.get(0).average, 1e-9);

        // exact matcher: a then b consecutively; c,d never
        assertEquals(0.5, loaded.score(series("x", "a", "b"), 1.0), 1e-9);
        // The same matching series scores 0.5 with the second argument at 1.0 and 1.0 with it at
        // 2.0.
        assertEquals(1.0, loaded.score(series("x", "a", "b"), 2.0), 1e-9);
        // With x between a and b, the exact matcher finds no consecutive run, so the score is 0.
        assertEquals(0.0, loaded.score(series("a", "x", "b"), 2.0), 1e-9);
    }

    @Test
    public void itemSetModelSurvivesJsonAndScores() {
        // Eighteen values fill the duration statistics; only averageEndTime, 2.5, is checked after
        // loading.
        DurationStatistics d = new DurationStatistics(1, 2, 3, 1.5, 0.25, 0.5, 0, 1, 1, 0.5, 0.25, 0.5, 2, 3, 5, 2.5, 0.25, 0.5);
        DiscriminatoryItemSetModel<String> model = new DiscriminatoryItemSetModel<>(
                Collections.singletonList(new DiscriminatoryItemSet<>(set("a", "b"),
                        new DiscriminatoryItemSetStatistics(d, 4, 4, 0.75, 0.25), 7)),
                new SubSetItemSetMatcherMS<>(0.5), 0.1, LocalDateTime.of(2021, 5, 6, 7, 8), "m");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.save(out);
        DiscriminatoryItemSetModel<String> loaded = DiscriminatoryItemSetModel.load(new ByteArrayInputStream(out.toByteArray()));
        // Looked up by the id 7 given at construction; the lift of 3.0 is computed from the
        // restored statistics.
        assertEquals(3.0, loaded.get(7).get().statistics.lift(), 1e-9);
        assertEquals(2.5, loaded.get(7).get().statistics.durationStatistics.averageEndTime, 1e-9);
        assertEquals(set("a", "b"), loaded.get(7).get().itemSet);

        // Each character becomes an observation whose tick is the builder's size before the add,
        // so x, a, b, x land at ticks 0 to 3.
        TSBuilder<String> b = new TSBuilder<>();
        "xabx".chars().forEach(c -> b.add(b.size(), String.valueOf((char) c)));
        // a..b spans 2 of 4 observations = 0.5: a match
        assertEquals(1.0, loaded.score(b.result(), 1.0), 1e-9);
        // Here a and b sit at ticks 0 and 5, with four x between them.
        TSBuilder<String> c = new TSBuilder<>();
        "axxxxb".chars().forEach(ch -> c.add(c.size(), String.valueOf((char) ch)));
        // The 0.5 matcher still matches a and b this far apart. An item set holding z, which the
        // series lacks, gives null.
        assertTrue(new SubSetItemSetMatcherMS<String>(0.5).matches(set("a", "b"), c.result()) != null);
        assertNull(new SubSetItemSetMatcherMS<String>(0.5).matches(set("a", "z"), c.result()));
    }

    @Test
    public void frequentStatisticsMerge() {
        // The accumulator starts with no inter-arrival list and -1 in its last two arguments, so
        // every checked value comes from the two updates.
        FrequentSubSequenceStatistics acc = new FrequentSubSequenceStatistics(4, null, -1, -1);
        acc.update(new FrequentSubSequenceStatistics(4, Collections.singletonList(new InterArrivalStatistics(2, 2, 2, 1, 2, 0)), 3, 1));
        acc.update(new FrequentSubSequenceStatistics(4, Collections.singletonList(new InterArrivalStatistics(4, 4, 4, 1, 4, 0)), 3, 1));
        // Two updates give a count of 2, and 2 over the 4 gives a normalised frequency of 0.5.
        assertEquals(2, acc.binaryMatchCount);
        assertEquals(0.5, acc.binaryMatchNormFrequency, 1e-9);
        InterArrivalStatistics ias = acc.interArrivalStatistics.get(0);
        // Inter-arrival values 2 and 4 merge to min 2, max 4 and average 3. The variance is 1,
        // from ((2 - 3) squared + (4 - 3) squared) / 2.
        assertEquals(2, ias.min);
        assertEquals(4, ias.max);
        assertEquals(3.0, ias.average, 1e-9);
        assertEquals(1.0, ias.variance, 1e-9);
    }
}
