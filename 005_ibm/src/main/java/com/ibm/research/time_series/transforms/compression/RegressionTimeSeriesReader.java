/*
 * Rebuilds a Double series from a file of linear-regression segments, one line per segment as
 * start,end,intercept,slope. The CompressedTimeSeriesReader yields the segment parameters, and
 * resampling at the given periodicity spreads them across regular ticks. Each tick's value is
 * computed from the line of the segment that covers it.
 */
package com.ibm.research.time_series.transforms.compression;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.CompressedTimeSeriesReader;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Iterator;
import java.util.Objects;

public class RegressionTimeSeriesReader implements TimeSeriesReader<Double> {

    private TimeSeries<Double> innerTs;
    private CompressedTimeSeriesReader<RegressionParams> reader;

    public RegressionTimeSeriesReader(String path, long periodicity) {
        reader = new CompressedTimeSeriesReader<>(path, (String s) -> {
            String[] split = s.split(",");
            long start = Long.parseLong(split[0]);
            long end = Long.parseLong(split[1]);
            Long[] startEnd = {start, end};
            double intercept = Double.parseDouble(split[2]);
            double slope = Double.parseDouble(split[3]);
            return new Pair<>(startEnd, new RegressionParams(start, intercept, slope));
        });
        // Each tick t takes the latest segment at or before it and evaluates
        // slope*(t-start)+intercept, so the intercept is the value at the segment's own start. For
        // start 100, intercept 2.0, slope 0.5 and t 104, the result is 0.5*4+2.0 = 4.0. Ticks with
        // no segment yet are filtered out first.
        this.innerTs = TimeSeries.reader(reader).<RegressionParams>resample(periodicity, GenericInterpolators.prev()).filter(Objects::nonNull)
                .mapObservation((Observation<RegressionParams> o) -> new Observation<>(o.getTimeTick(), o.getValue().slope * (o.getTimeTick() - o.getValue().start) + o.getValue().intercept));
    }

    @Override
    public Iterator<Observation<Double>> read(long t1, long t2, boolean inclusiveIfBoundsNotExist) {
        return innerTs.getValues(t1, t2, inclusiveIfBoundsNotExist).iterator();
    }

    @Override
    public long start() {
        return reader.start();
    }

    @Override
    public long end() {
        return reader.end();
    }

    @Override
    public void close() {

    }

    /**
     * Holds one parsed line. The start is kept so that ticks are measured from the segment's
     * beginning rather than from zero.
     */
    private static class RegressionParams {
        public final long start;
        public final double intercept;
        public final double slope;

        public RegressionParams(long start, double intercept, double slope) {
            this.start = start;
            this.intercept = intercept;
            this.slope = slope;
        }
    }
}
