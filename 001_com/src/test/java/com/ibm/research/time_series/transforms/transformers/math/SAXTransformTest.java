/*
 * Checks SAX symbols against the bin boundaries 1, 2, 3, 4, with ticks taken from list positions.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SAXTransformTest {

    @Test
    public void valuesGetTheSymbolOfTheirBinAtTheirTick() {
        ObservationCollection<Integer> sax = TimeSeries.list(Arrays.asList(0.5, 2.0, 2.5, 5.9))
                .transform(new SAXTransform(new double[]{1, 2, 3, 4})).collect();
        List<String> result = new ArrayList<>();
        sax.forEach(o -> result.add(o.getTimeTick() + ":" + o.getValue()));
        // The expected symbol is the count of boundaries at or below the value. 0.5 gives 0, 2.0
        // counts its own boundary and gives 2, and 5.9 gives 4.
        assertEquals(Arrays.asList("0:0", "1:2", "2:2", "3:4"), result);
    }
}
