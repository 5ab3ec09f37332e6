/*
 * Checks that CUSUM change-point detection with argument 2 splits the series 0, 1, 0, 3, 1, 1 at
 * the jump to 3.
 */
package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CUSUMChangePointDetectionTest {

    @Test
    public void anUpwardShiftStartsANewSegment() {
        ObservationCollection<Segment<Double>> segments = TimeSeries.list(Arrays.asList(0.0, 1.0, 0.0, 3.0, 1.0, 1.0))
                .toSegments(new CUSUMChangePointDetection(2)).collect();
        List<String> result = new ArrayList<>();
        segments.forEach(o -> {
            List<Double> values = new ArrayList<>();
            o.getValue().forEach(v -> values.add(v.getValue()));
            // Each segment is reported at its first tick together with its values, so the expected
            // split is ticks 0 to 2 and ticks 3 to 5.
            result.add(o.getTimeTick() + ":" + values);
        });
        assertEquals(Arrays.asList("0:[0.0, 1.0, 0.0]", "3:[3.0, 1.0, 1.0]"), result);
    }
}
