/*
 * Picks one window length from clockTimes, then cuts each key's data into consecutive,
 * non-overlapping windows of that length and emits only the complete ones as segments. The length
 * is chosen once, from the first key batch holding at least minSampleSize observations: the
 * average gap between ticks, times factor, rounded up to the nearest clock time. If no clock time
 * is large enough, unableToGetClock is set and every later call returns empty. startWindowMap
 * holds each key's next window start, and flush reports one tick before it to the upstream stream.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;
import com.ibm.research.time_series.transforms.transformers.math.MathTransformers;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

class AutoClockBasedStreamMultiTimeSeries<K, T> extends DerivedStreamMultiTimeSeries<K, T, Segment<T>> {

    private static final Logger logger = Logger.getLogger(AutoClockBasedStreamMultiTimeSeries.class);
    private int minSampleSize;
    private Set<Long> clockTimes;
    private double factor;
    private boolean unableToGetClock;
    /**
     * Shared by all keys; null until a clock time has been chosen.
     */
    private Long window;
    private Map<K, Long> startWindowMap;
    private Map<K, Long> firstTimeTickMap;

    AutoClockBasedStreamMultiTimeSeries(
            StreamMultiTimeSeries<K, T> prevStream,
            TRS trs,
            int minSampleSize,
            Set<Long> clockTimes,
            double factor) {
        super(prevStream, trs);
        this.minSampleSize = minSampleSize;
        this.clockTimes = clockTimes;
        this.unableToGetClock = false;
        this.factor = factor;
        this.window = null;
        this.startWindowMap = new HashMap<>();
        this.firstTimeTickMap = new HashMap<>();
    }

    @Override
    protected Optional<ObservationCollection<Segment<T>>> getResult(K key, ObservationCollection<T> dataIn) {
        if(unableToGetClock)
            return Optional.empty();
        if(window == null) {
            if(dataIn.size() >= minSampleSize) {
                // Ticks are turned into doubles, differenced and averaged: ticks 0, 10, 30 give
                // gaps 10 and 20, so the average is 15.
                Double avgInterArrivalTime = dataIn.toTimeSeriesStream()
                        .mapObservation(o2 -> new Observation<>(o2.getTimeTick(), (double) o2.getTimeTick()))
                        .transform(MathTransformers.difference())
                        .reduce(MathReducers.average());
                // The product is truncated to a long, so 15 with factor 2 gives 30; the ceiling in
                // clock times {20, 60} is then 60.
                long withFactor = (long) (avgInterArrivalTime * factor);
                TreeSet<Long> sortedClockTimes = new TreeSet<>(clockTimes);
                Long windowSize = sortedClockTimes.ceiling(withFactor);
                if(windowSize == null) {
                    logger.warn("unable to get clock rate for " + key + " as the average inter-arrival-time * factor is greater" +
                            " than the highest clock rate");
                    unableToGetClock = true;
                }
                else
                    window = windowSize;
            }
        }
        if(window != null) {
            // A key's first batch after the window is set fixes its grid: windows start at that
            // batch's first tick and at each multiple of window after it.
            if(!startWindowMap.containsKey(key)) {
                startWindowMap.put(key, dataIn.first().getTimeTick());
                firstTimeTickMap.put(key, startWindowMap.get(key));
            }
            // Nothing is emitted for a key until the newest tick reaches the end of its first
            // pending window.
            if (dataIn.last().getTimeTick() >= (startWindowMap.get(key) + window - 1)) {
                // end is the start of the last grid window that is fully covered. Example: first
                // tick 3, window 10, last tick 57: 3 + 50 = 53, but 53 + 9 = 62 exceeds 57, so end
                // becomes 43 and the window 43..52 is the last one taken.
                long end = (firstTimeTickMap.get(key) % window) + ((dataIn.last().getTimeTick() / window) * window);
                if (end + window - 1 > dataIn.last().getTimeTick())
                    end -= window;
                logger.info("range => start: " + startWindowMap.get(key) + ", end: " + end);
                // Segments of length window, stepping by window, are built over the batch and only
                // those from the pending start through end are kept.
                ObservationCollection<Segment<T>> segments = dataIn.toTimeSeriesStream()
                        .segmentByTime(window, window)
                        .getValues(startWindowMap.get(key), end);
                // The next start is the first tick after the last segment, end + window. If the last
                // segment ends exactly one window past that, start moves a further window.
                startWindowMap.replace(key, end + window);
                if (segments.last().getValue().end == startWindowMap.get(key) + window - 1)
                    startWindowMap.replace(key, startWindowMap.get(key) +window);
                return Optional.of(segments);
            }
            else
                return Optional.empty();
        }
        else
            return Optional.empty();
    }

    @Override
    protected void flush() {
        // Each key's next window start minus one goes upstream, e.g. a next start of 53 reports
        // 52, the last tick of the emitted windows.
        this.prevStream.flush(startWindowMap.entrySet().stream()
                .map(x ->  new AbstractMap.SimpleEntry<>(x.getKey(), startWindowMap.get(x.getKey()) - 1))
                .collect(Collectors.toMap(x -> x.getKey(), x -> x.getValue())));
    }
}
