/*
 * Checks segmentation transformers, which turn a series into Segment observations: gap thresholds,
 * fixed or tracking a moving average, piecewise regression, and CUSUM and statistical change
 * points. The segments helper prints each one as "tick:start-end:values", so one string pins the
 * observation tick, the bounds and the members.
 */
package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class SegmentationTransformersTest {
    private static <T> List<String> segments(ObservationCollection<Segment<T>> oc) {
        return oc.stream().map(o -> o.getTimeTick() + ":" + o.getValue().start + "-" + o.getValue().end + ":"
                + o.getValue().stream().map(x -> String.valueOf(x.getValue())).collect(Collectors.joining(","))).collect(Collectors.toList());
    }

    @Test
    public void gapsCutSegmentsStaticallyOrAgainstTheirMovingAverage() {
        // Ticks 1, 3, 8, 9, 30 give gaps of 2, 5, 1 and 21.
        TimeSeries<Integer> ts = new TSBuilder<Integer>().add(1, 1).add(3, 3).add(8, 8).add(9, 9).add(30, 30).result().toTimeSeriesStream();
        // Gaps above 4 cut: 5 and 21 open new segments, while 2 and 1 do not.
        assertEquals(Arrays.asList("1:1-3:1,3", "8:8-9:8,9", "30:30-30:30"), segments(ts.toSegments(SegmentationTransformers.staticThreshold(4)).collect()));
        // gaps 2, 5, 1, 21: limit min(2 * average, 100); the average starts at 2, moves halfway to each gap
        assertEquals(Arrays.asList("1:1-3:1,3", "8:8-9:8,9", "30:30-30:30"),
                segments(ts.toSegments(SegmentationTransformers.dynamicThreshold(0.5, 2, 100)).collect()));
        // Trace of the check above: limit 4 keeps gap 2 (average stays 2); gap 5 cuts (average
        // 3.5, limit 7); gap 1 stays (average 2.25, limit 4.5); gap 21 cuts. Collecting twice
        // gives the same segments, so the moving average does not carry over from one collection
        // to the next.
        TimeSeries<Segment<Integer>> dynamic = ts.toSegments(SegmentationTransformers.dynamicThreshold(0.5, 2, 100));
        assertEquals(segments(dynamic.collect()), segments(dynamic.collect()));
    }

    @Test
    public void regressionSegmentsFollowTheLinearPieces() {
        // The same two lines: 2t + 1 up to tick 4, and 30 - t from tick 5.
        List<Double> y = Arrays.asList(1.0, 3.0, 5.0, 7.0, 9.0, 25.0, 24.0, 23.0, 22.0, 21.0);
        assertEquals(Arrays.asList("0:0-4:1.0,3.0,5.0,7.0,9.0", "5:5-9:25.0,24.0,23.0,22.0,21.0"),
                segments(TimeSeries.list(y).toSegments(SegmentationTransformers.regression(0.01, 0, true, true)).collect()));
        // The two-argument form also yields two segments.
        assertEquals(2, TimeSeries.list(y).toSegments(SegmentationTransformers.regression(0.01, 0)).collect().size());
    }

    @Test
    public void changePointDetectorsCutWhereTheLevelMoves() {
        // The level sits near 0 through tick 7 and near 10 from tick 8.
        List<Double> y = Arrays.asList(0.0, 0.1, -0.1, 0.0, 0.1, -0.1, 0.0, 0.1, 10.0, 10.1, 9.9, 10.0, 10.1, 9.9, 10.0, 10.1);
        List<Long> starts = TimeSeries.list(y).toSegments(SegmentationTransformers.cusum(5)).collect().stream()
                .map(o -> o.getValue().start).collect(Collectors.toList());
        assertEquals(Arrays.asList(0L, 8L), starts);
        List<Long> statistical = TimeSeries.list(y).toSegments(SegmentationTransformers.statisticalChangePoint(4, 3)).collect().stream()
                .map(o -> o.getValue().start).collect(Collectors.toList());
        assertEquals(Arrays.asList(0L, 8L), statistical);
    }
}
