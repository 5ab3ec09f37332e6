/*
 * Exercises the core TimeSeries API on small series: lazy mapping, plain and inclusive range
 * reads, and transforms bound to a series. It also covers count, time, change-point, anchor and
 * key segmentation, resampling, describe statistics, re-expressing ticks in another TRS, and Java
 * serialization of a transformed chain. The helper methods flatten an ObservationCollection into
 * ticks, values or one string per segment, so each expectation is a single list equality. CALLS is
 * a static counter shared by the class, so the test that reads it resets it first.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.constants.Padding;
import com.ibm.research.time_series.core.constants.ResultingTimeStamp;
import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.core_transforms.general.Stats;
import com.ibm.research.time_series.core.core_transforms.segmentation.GenericSegmentationTransformers;
import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

public class TimeSeriesTest {

    /**
     * Lists the ticks in the collection's iteration order; values below does the same for the
     * values.
     */
    static <T> List<Long> ticks(ObservationCollection<T> oc) {
        List<Long> result = new ArrayList<>();
        oc.forEach(o -> result.add(o.getTimeTick()));
        return result;
    }

    static <T> List<T> values(ObservationCollection<T> oc) {
        List<T> result = new ArrayList<>();
        oc.forEach(o -> result.add(o.getValue()));
        return result;
    }

    /** "start-end:values" of each segment */
    static <T> List<String> segments(ObservationCollection<Segment<T>> oc) {
        List<String> result = new ArrayList<>();
        // The leading number is the observation's own tick, which can differ from the segment
        // start: an anchor segment prints as "1:0-3:[...]".
        oc.forEach(o -> result.add(o.getTimeTick() + ":" + o.getValue().start + "-" + o.getValue().end + ":" + values(o.getValue())));
        return result;
    }

    /**
     * Three observations at ticks 10, 20 and 30, with values a, b and c.
     */
    private static TimeSeries<String> tens() {
        return new TSBuilder<String>().add(10, "a").add(20, "b").add(30, "c").result().toTimeSeriesStream();
    }

    /**
     * Static so that the mapping lambda in the lazy-read test can count its own invocations.
     */
    private static final AtomicInteger CALLS = new AtomicInteger();

    @Test
    public void readsAreLazyAndInclusiveReadsWidenToTheNearestObservations() {
        // Reset here because the counter outlives any single test.
        CALLS.set(0);
        TimeSeries<String> mapped = tens().map(v -> {
            CALLS.incrementAndGet();
            return v.toUpperCase();
        });
        // Zero right after map() shows the mapping function has not run yet and runs only when
        // values are read.
        assertEquals(0, CALLS.get());
        // A plain read of 15..25 holds only the observation at tick 20.
        assertEquals(Arrays.asList(20L), ticks(mapped.getValues(15, 25)));
        // An inclusive read widens to the nearest observation on each side: 10 lies below 15 and
        // 30 lies above 25, so the result is A, B, C.
        assertEquals(Arrays.asList("A", "B", "C"), values(mapped.getValues(15, 25, true)));
        // With inclusive false, bounds that fall exactly on ticks 10 and 30 still include those
        // observations.
        assertEquals(Arrays.asList(10L, 20L, 30L), ticks(mapped.getValues(10, 30, false)));
        assertEquals(3, mapped.count());
        assertEquals(Arrays.asList("b"), values(tens().filter(v -> v.equals("b")).collect()));
    }

    @Test
    public void transformsAreBoundByCloneAndBadClonesAreRejected() {
        UnaryTransform<String, String> original = new UnaryTransform<String, String>() {
            @Override
            public ObservationCollection<String> evaluate(long t1, long t2, boolean inclusive) {
                return getTimeSeries().getValues(t1, t2, inclusive);
            }
        };
        // The passed transform stays unbound after transform(), which shows the series binds a
        // clone of it rather than the instance itself.
        TimeSeries<String> ts = tens().transform(original);
        assertNull(original.getTimeSeries());
        // The bound clone's evaluate delegates to the source series, so all three observations
        // come through.
        assertEquals(3, ts.collect().size());

        UnaryTransform<String, String> nullClone = new UnaryTransform<String, String>() {
            @Override
            public ObservationCollection<String> evaluate(long t1, long t2, boolean inclusive) {
                return null;
            }

            @Override
            public Object clone() {
                return null;
            }
        };
        // A transform whose clone() returns null must make transform() throw TSRuntimeException;
        // fail() is reached only if nothing is thrown.
        try {
            tens().transform(nullClone);
            fail();
        } catch (TSRuntimeException expected) {
        }
    }

    @Test
    public void countSegmentsSlideByStepAndKeepTheShortTailOnlyWhenAsked() {
        TimeSeries<String> ts = TimeSeries.list(Arrays.asList("a", "b", "c", "d"));
        // TimeSeries.list gives the values ticks 0 to 3. Windows of 3 that slide by 1 give [a, b,
        // c] and [b, c, d], and each segment's end is its last tick.
        assertEquals(Arrays.asList("0:0-2:[a, b, c]", "1:1-3:[b, c, d]"), segments(ts.segment(3).collect()));
        // With a step of 2, the windows of 2 do not overlap.
        assertEquals(Arrays.asList("0:0-1:[a, b]", "2:2-3:[c, d]"), segments(ts.segment(2, 2).collect()));
        // Size 3 with step 2 gives a second window that starts at tick 2 and has only c and d
        // left; with these arguments that short tail is kept.
        assertEquals(Arrays.asList("0:0-2:[a, b, c]", "2:2-3:[c, d]"),
                segments(ts.toSegments(GenericSegmentationTransformers.segment(3, 2, false)).collect()));
    }

    @Test
    public void timeSegmentsHoldStartToBeforeStartPlusWindowAndPadRightOnlyWhenAsked() {
        // Ticks 0, 4, 5, 9 and 12, each with its tick as its value.
        TimeSeries<Integer> ts = new TSBuilder<Integer>().add(0, 0).add(4, 4).add(5, 5).add(9, 9).add(12, 12).result().toTimeSeriesStream();
        // Windows of 5 starting every 5 ticks cover 0-4, 5-9 and 10-14. The last window holds only
        // 12 but still reports the full range 10-14.
        assertEquals(Arrays.asList("0:0-4:[0, 4]", "5:5-9:[5, 9]", "10:10-14:[12]"), segments(ts.segmentByTime(5, 5).collect()));
        // With Padding.NONE the window 10-14, which runs past the last tick 12, is dropped.
        assertEquals(Arrays.asList("0:0-4:[0, 4]", "5:5-9:[5, 9]"), segments(ts.toSegments(
                GenericSegmentationTransformers.segmentByTime(5, 5, Padding.NONE, ResultingTimeStamp.START_OF_WINDOW)).collect()));
        // A range read of 5..9 returns only the window that starts at tick 5.
        assertEquals(Arrays.asList("5:5-9:[5, 9]"), segments(ts.segmentByTime(5, 5).getValues(5, 9)));
    }

    @Test
    public void changePointAnchorAndKeySegmentation() {
        TimeSeries<Integer> ts = TimeSeries.list(Arrays.asList(1, 1, 2, 2, 2, 1));
        // A new segment starts each time the value changes: the runs are 1,1 then 2,2,2 then 1.
        assertEquals(Arrays.asList("0:0-1:[1, 1]", "2:2-4:[2, 2, 2]", "5:5-5:[1]"), segments(ts.segmentByChangePoint().collect()));
        // Anchors are the ticks whose value is 1 (0, 1 and 5). Each segment reaches 1 tick before
        // its anchor and 2 ticks after it, so anchor 1 covers 0-3 and anchor 5 covers 4-7, which
        // holds only ticks 4 and 5. Reading 1..5 leaves out the anchor at tick 0.
        assertEquals(Arrays.asList("1:0-3:[1, 1, 2, 2]", "5:4-7:[2, 1]"), segments(ts.toSegments(
                GenericSegmentationTransformers.segmentByAnchor(v -> v == 1, 1, 2)).getValues(1, 5)));
        // Keying by value groups consecutive equal keys, not all equal keys: the final 1 gets its
        // own segment, so the result matches change-point segmentation.
        assertEquals(Arrays.asList("0:0-1:[1, 1]", "2:2-4:[2, 2, 2]", "5:5-5:[1]"), segments(ts.toSegments(
                GenericSegmentationTransformers.segmentBy((Observation<Integer> o) -> o.getValue())).collect()));
    }

    @Test
    public void resampleKeepsExistingValuesAndInterpolatesTheRest() {
        TimeSeries<Double> ts = new TSBuilder<Double>().add(0, 1.0).add(4, 5.0).add(5, 6.0).result().toTimeSeriesStream();
        // Step 2 gives ticks 0, 2 and 4; no tick 6 appears past the last tick 5. Tick 2 takes the
        // value from tick 0, and tick 4 keeps its existing 5.0.
        ObservationCollection<Double> prev = ts.resample(2, GenericInterpolators.prev()).collect();
        assertEquals(Arrays.asList(0L, 2L, 4L), ticks(prev));
        assertEquals(Arrays.asList(1.0, 1.0, 5.0), values(prev));
        // A custom interpolator that draws a straight line from the last earlier observation to
        // the first later one. With step 3 the ticks are 0 and 3. Tick 0 keeps 1.0, and tick 3
        // gets 1.0 + (5.0 - 1.0) * 3 / 4 = 4.0.
        ObservationCollection<Double> linear = ts.resample(3, (history, future, tick) -> {
            Observation<Double> h = history.last(), f = future.first();
            return h.getValue() + (f.getValue() - h.getValue()) * (tick - h.getTimeTick()) / (f.getTimeTick() - h.getTimeTick());
        }).collect();
        assertEquals(Arrays.asList(1.0, 4.0), values(linear));
    }

    @Test
    public void statisticsDescribeTicksAndValues() {
        // Ticks 1, 3 and 7 with values a, b, a.
        Stats<String> stats = new TSBuilder<String>().add(1, "a").add(3, "b").add(7, "a").result().toTimeSeriesStream().describe();
        // The gaps between ticks are 2 and 4, so the minimum is 2, the maximum is 4 and the mean
        // is 3.0.
        assertEquals(2, stats.minInterArrivalTime);
        assertEquals(4, stats.maxInterArrivalTime);
        assertEquals(3.0, stats.meanInterArrivalTime, 0);
        // "a" occurs twice and is the most frequent value; there are 2 distinct values in total.
        assertEquals("a", stats.top);
        assertEquals(2, stats.unique);
        assertEquals(2, stats.frequency);
        assertEquals(new Observation<>(1, "a"), stats.first);
        assertEquals(new Observation<>(7, "a"), stats.last);
        assertEquals(3, stats.count);
    }

    @Test
    public void withTRSReexpressesTicks() {
        TRS minutes = TRS.of(Duration.ofMinutes(1));
        // Each tick here counts as one minute.
        TimeSeries<String> ts = new TSBuilder<String>().add(1, "a").add(2, "b").result(minutes).toTimeSeriesStream();
        assertEquals(minutes, ts.getTRS());
        ObservationCollection<String> inSeconds = ts.withTRS(TRS.of(Duration.ofSeconds(1))).collect();
        // Re-expressed in one-second ticks, minute 1 becomes 60 and minute 2 becomes 120.
        assertEquals(Arrays.asList(60L, 120L), ticks(inSeconds));
        assertEquals(TRS.of(Duration.ofSeconds(1)), inSeconds.getTRS());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTransformedSeriesSurvivesJavaSerialization() throws Exception {
        // Mapping then segmenting 1, 2, 3 gives the segments [10, 20] and [20, 30]; the whole
        // chain, lambda included, is written out.
        TimeSeries<Segment<Integer>> ts = TimeSeries.list(Arrays.asList(1, 2, 3)).map(v -> v * 10).segment(2);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(ts);
        }
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
            TimeSeries<Segment<Integer>> copy = (TimeSeries<Segment<Integer>>) in.readObject();
            // The deserialized copy must produce the same segment strings as the original.
            assertEquals(segments(ts.collect()), segments(copy.collect()));
        }
    }
}
