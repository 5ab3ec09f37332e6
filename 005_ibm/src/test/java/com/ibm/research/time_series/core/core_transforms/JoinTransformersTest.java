/*
 * Tests the join transformers on small integer series whose values equal their ticks, so each
 * joined string shows where both sides came from. The first test checks which ticks each join kind
 * keeps and how the missing side is filled. The second uses a probe interpolator whose result
 * encodes the ticks it was shown. The third folds a map of series tick by tick and maps each
 * series by key.
 */
package com.ibm.research.time_series.core.core_transforms;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class JoinTransformersTest {

    /**
     * Each value equals its tick, so a result such as 3:2/3 shows that the left value came from
     * tick 2.
     */
    private static TimeSeries<Integer> series(long... ticks) {
        TSBuilder<Integer> b = new TSBuilder<>();
        for (long t : ticks) b.add(t, (int) t);
        return b.result().toTimeSeriesStream();
    }

    private static List<String> joined(ObservationCollection<String> oc) {
        List<String> result = new ArrayList<>();
        oc.forEach(o -> result.add(o.getTimeTick() + ":" + o.getValue()));
        return result;
    }

    private static ObservationCollection<String> join(com.ibm.research.time_series.core.transform.BinaryTransform<Integer, Integer, String> t) {
        // The left ticks are 1, 2 and 4 and the right ticks are 2, 3 and 4. Ticks 2 and 4 are
        // shared, tick 1 is left only and tick 3 is right only.
        return series(1, 2, 4).transform(series(2, 3, 4), t).collect();
    }

    @Test
    public void joinKindsChooseTheirTicksAndFillTheOtherSide() {
        Interpolator<Integer> prev = GenericInterpolators.prev(-1);
        assertEquals(Arrays.asList("2:2/2", "4:4/4"), joined(join(JoinTransformers.innerJoin((l, r) -> l + "/" + r))));
        // The full join keeps all four ticks. At tick 1 the right side has no earlier value, so
        // prev gives its default of -1. At tick 3 the left side takes the previous left value, 2.
        assertEquals(Arrays.asList("1:1/-1", "2:2/2", "3:2/3", "4:4/4"),
                joined(join(JoinTransformers.fullJoin((l, r) -> l + "/" + r, prev, prev))));
        // The left join is given null instead of an interpolator, and the test expects the missing
        // right value at tick 1 to print as null.
        assertEquals(Arrays.asList("1:1/null", "2:2/2", "4:4/4"), joined(join(JoinTransformers.leftJoin((l, r) -> l + "/" + r, null))));
        assertEquals(Arrays.asList("2:2/2", "3:2/3", "4:4/4"), joined(join(JoinTransformers.rightJoin((l, r) -> l + "/" + r, prev))));
        // The outer joins keep only the ticks missing from the other side: tick 1 on the left and
        // tick 3 on the right.
        assertEquals(Arrays.asList("1:1/-1"), joined(join(JoinTransformers.leftOuterJoin((l, r) -> l + "/" + r, prev))));
        assertEquals(Arrays.asList("3:2/3"), joined(join(JoinTransformers.rightOuterJoin((l, r) -> l + "/" + r, prev))));
    }

    @Test
    public void interpolatorSeesItsHistoryAndFutureSizesInTickOrder() {
        Interpolator<Integer> probe = new Interpolator<Integer>() {
            @Override
            public Integer interpolate(ObservationCollection<Integer> history, ObservationCollection<Integer> future, long tick) {
                StringBuilder s = new StringBuilder();
                history.forEach(o -> s.append(o.getTimeTick()));
                s.append('|');
                future.forEach(o -> s.append(o.getTimeTick()));
                // The result reads the history ticks, a 0 in place of the bar and then the future
                // ticks as one integer.
                return Integer.valueOf(s.toString().replace("|", "0"));
            }

            @Override
            public int getHistorySize() {
                return 2;
            }

            @Override
            public int getFutureSize() {
                return 1;
            }
        };
        // Left tick 5 is absent from the right ticks 1, 2, 3, 7 and 8. With history size 2 and
        // future size 1, the probe should see 2 and 3, then 7, which gives 2307.
        ObservationCollection<String> oc = series(5).transform(series(1, 2, 3, 7, 8), JoinTransformers.leftJoin((l, r) -> "" + r, probe)).collect();
        assertEquals(Arrays.asList("5:2307"), joined(oc));
        // At tick 5 the values at 3 and 7 are equally distant, and the test expects nearest to
        // choose the earlier one.
        assertEquals(Integer.valueOf(3), GenericInterpolators.nearest(0).interpolate(series(3).collect(), series(7).collect(), 5));
        assertEquals(Integer.valueOf(7), GenericInterpolators.next(0).interpolate(series(3).collect(), series(7).collect(), 5));
        // With an empty history and no default, the test expects prev to return null.
        assertNull(GenericInterpolators.<Integer>prev().interpolate(series().collect(), series(7).collect(), 5));
    }

    @Test
    public void aggregateSeriesFoldsEveryKeyAtEachTick() {
        Map<String, TimeSeries<Integer>> map = new LinkedHashMap<>();
        map.put("x", series(1, 2));
        map.put("y", series(2, 3));
        // Starting from 100, each tick adds the value of every series present there. Tick 1 adds
        // only x's 1 to give 101, tick 2 adds 2 from both to give 104, and tick 3 adds only y's 3
        // to give 103.
        TimeSeries<Integer> sum = new MultiTimeSeries<>(map).aggregateSeries(JoinTransformers.fullJoin(100, (acc, v) -> acc + v));
        List<String> result = new ArrayList<>();
        sum.collect().forEach(o -> result.add(o.getTimeTick() + ":" + o.getValue()));
        assertEquals(Arrays.asList("1:101", "2:104", "3:103"), result);
        // The anonymous list fills itself in its initializer with x's values doubled, so 1 and 2
        // become 2 and 4.
        assertEquals(Arrays.asList(2, 4), new ArrayList<Integer>() {{
            new MultiTimeSeries<>(map).mapSeriesWithKey(p -> p.right.toTimeSeriesStream().map(v -> v * 2).collect())
                    .collect().get("x").forEach(o -> add(o.getValue()));
        }});
    }
}
