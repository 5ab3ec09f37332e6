/*
 * Reads a compressed file of constant-valued segments back into a regular series. The
 * CompressedTimeSeriesReader parses each text line into a segment's bounds and value. A resampled
 * view then expands those segments into one observation per periodicity step. Reads are served
 * from that derived series, while start and end come straight from the parsed segment bounds.
 */
package com.ibm.research.time_series.transforms.compression;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.CompressedTimeSeriesReader;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Iterator;
import java.util.Objects;

public class ConstantTimeSeriesReader<T> implements TimeSeriesReader<T> {

    private TimeSeries<T> innerTs;
    private CompressedTimeSeriesReader<ConstantParams> reader;

    private class ConstantParams {
        public final long start;
        public final T value;

        public ConstantParams(long start, T value) {
            this.start = start;
            this.value = value;
        }
    }

    /**
     * Each line is expected as start,end,value, which is the layout ConstantTimeSeriesWriteFormat
     * produces; only the third field goes through decodeValue.
     */
    public ConstantTimeSeriesReader(String path, UnaryMapFunction<String, T> decodeValue, long periodicity) {
        reader = new CompressedTimeSeriesReader<>(path, (String s) -> {
            String[] split = s.split(",");
            long start = Long.parseLong(split[0]);
            long end = Long.parseLong(split[1]);
            Long[] startEnd = {start, end};
            T value = decodeValue.evaluate(split[2]);
            return new Pair<>(startEnd, new ConstantParams(start, value));
        });
        // With prev interpolation, each resampled tick takes the parameters of the latest segment
        // at or before it. Ticks where that yields null are dropped before the stored value is
        // pulled out, so with periodicity 10 and a segment starting at 100 with value 7, ticks
        // 100, 110, 120 and so on carry 7 until a later segment begins.
        this.innerTs = TimeSeries.reader(reader).<ConstantParams>resample(periodicity, GenericInterpolators.prev()).filter(Objects::nonNull)
                .map((ConstantParams constantParams) -> constantParams.value);
    }

    @Override
    public Iterator<Observation<T>> read(long t1, long t2, boolean inclusiveIfBoundsNotExist) {
        return innerTs.getValues(t1, t2, inclusiveIfBoundsNotExist).iterator();
    }

    /**
     * No resources are held here, so closing does nothing.
     */
    @Override
    public void close() {

    }

    @Override
    public long start() {
        return reader.start();
    }

    @Override
    public long end() {
        return reader.end();
    }
}
