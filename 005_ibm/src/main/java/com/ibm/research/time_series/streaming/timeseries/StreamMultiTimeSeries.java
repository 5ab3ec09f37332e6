package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.streaming.functions.MultiDataSink;
import com.ibm.research.time_series.streaming.io.FilePullStreamMultiTimeSeriesReader;
import com.ibm.research.time_series.streaming.io.StreamMultiTimeSeriesReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A keyed stream of time series. Each stream keeps, per key, the observations it has computed and
 * not yet handed on in {@code result}. A stream derived from this one reads them through
 * peekAndCompute and tells this one through flush how far it has used them; poll and peek hand
 * the computed data to the user and so consume it.
 *
 * @param <K> the key type.
 * @param <T> the value type.
 */
public abstract class StreamMultiTimeSeries<K, T> {
    protected TRS trs;
    protected Map<K, MutableObservationCollection<T>> result;
    protected List<MultiDataSink<K, T>> dataDumps;
    /** milliseconds poll waits between two tries when no data is there */
    protected long pollingInterval;

    protected StreamMultiTimeSeries(TRS trs) {
        this.trs = trs;
        this.result = new HashMap<>();
        this.dataDumps = new ArrayList<>();
        this.pollingInterval = 100;
    }

    protected abstract boolean readerIsFinished();

    protected abstract boolean isFinite();

    /**
     * @return a one-element list: the computed data by key (non-empty collections only), or empty
     * when there is none
     */
    protected abstract List<Optional<Map<K, ObservationCollection<T>>>> peekAndCompute();

    /**
     * Drops, per key, the observations at or before the given tick.
     */
    void flush(Map<K, Long> flushPoints) {
        flushPoints.forEach((key, tick) -> {
            MutableObservationCollection<T> current = result.get(key);
            if (current != null) {
                result.put(key, new MutableObservationCollection<>(current.tailSet(tick, false).toCollection(), true, current.getTRS()));
            }
        });
    }

    /**
     * @return the data computed since the last poll or peek; waits, trying again every ms
     * milliseconds, until there is some
     */
    public MultiTimeSeries<K, T> poll(long ms) {
        Optional<MultiTimeSeries<K, T>> data = peek();
        while (!data.isPresent()) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            data = peek();
        }
        return data.get();
    }

    /**
     * @return the data computed since the last poll or peek, empty (without waiting) if there is none
     */
    public Optional<MultiTimeSeries<K, T>> peek() {
        Optional<Map<K, ObservationCollection<T>>> data = peekAndCompute().get(0);
        if (!data.isPresent()) {
            return Optional.empty();
        }
        Map<K, TimeSeries<T>> series = new HashMap<>();
        data.get().forEach((key, observations) -> series.put(key,
                TimeSeries.fromObservations(new MutableObservationCollection<>(observations.toCollection(), true, trs))));
        result.clear();
        return Optional.of(new MultiTimeSeries<>(series));
    }

    public MultiObservationStream<K, T> toMultiObservationStream() {
        return new MultiObservationStream<>(this);
    }

    /**
     * @return a stream of the lines of a text file (plain, gzip or zip), parsed to keys and observations
     */
    public static <K, T> StreamMultiTimeSeries<K, T> textFile(String path, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parse) {
        return reader(new FilePullStreamMultiTimeSeriesReader<>(path, parse));
    }

    /**
     * @return a stream of what the reader reads, kept by key until a derived stream has used it
     */
    public static <K, T> StreamMultiTimeSeries<K, T> reader(StreamMultiTimeSeriesReader<?, K, T> reader) {
        return new StreamMultiTimeSeries<K, T>(TRS.ofDefault()) {
            @Override
            protected boolean readerIsFinished() {
                return reader.isFinished();
            }

            @Override
            protected boolean isFinite() {
                return reader.isFinite();
            }

            @Override
            protected List<Optional<Map<K, ObservationCollection<T>>>> peekAndCompute() {
                Map<K, ObservationCollection<T>> read = reader.read();
                if (read != null) {
                    read.forEach((key, observations) -> result
                            .computeIfAbsent(key, k -> new MutableObservationCollection<>(new ArrayList<>(), true, trs))
                            .addAll(observations.toCollection()));
                }
                Map<K, ObservationCollection<T>> current = new HashMap<>();
                result.forEach((key, observations) -> {
                    if (!observations.isEmpty()) current.put(key, observations);
                });
                return Collections.singletonList(current.isEmpty() ? Optional.empty() : Optional.of(current));
            }
        };
    }

    /**
     * @return per key, the segments [s, s + window - 1] for s = first tick, first tick + step, ...,
     * each at its start and handed on once a later tick shows it complete (the rest when a finite
     * reader is finished); empty windows are left out
     */
    public StreamMultiTimeSeries<K, Segment<T>> segmentByTime(long window, long step) {
        return new DerivedStreamMultiTimeSeries<K, T, Segment<T>>(this, trs) {
            private final Map<K, Long> nextStart = new HashMap<>();

            @Override
            protected Optional<ObservationCollection<Segment<T>>> getResult(K key, ObservationCollection<T> dataIn) {
                boolean finished = prevStream.isFinite() && prevStream.readerIsFinished();
                long start = nextStart.getOrDefault(key, dataIn.first().getTimeTick());
                TSBuilder<Segment<T>> segments = new TSBuilder<>();
                nextStart.put(key, StreamTimeSeries.cutTimeWindows(dataIn, start, window, step, finished, segments));
                return segments.isEmpty() ? Optional.empty() : Optional.of(segments.result(trs));
            }

            @Override
            protected void flush() {
                Map<K, Long> flushPoints = new HashMap<>();
                nextStart.forEach((key, start) -> flushPoints.put(key, start - 1));
                prevStream.flush(flushPoints);
            }
        };
    }

    /**
     * @return per key, the transform's result over the data of this stream as it comes
     */
    public <R> StreamMultiTimeSeries<K, R> transform(UnaryTransform<T, R> transform) {
        return new DerivedStreamMultiTimeSeries<K, T, R>(this, trs) {
            @Override
            protected Optional<ObservationCollection<R>> getResult(K key, ObservationCollection<T> dataIn) {
                ObservationCollection<R> out = dataIn.toTimeSeriesStream(trs).transform(transform).collect();
                return out.isEmpty() ? Optional.empty() : Optional.of(out);
            }

            @Override
            protected void flush() {
                Map<K, Long> flushPoints = new HashMap<>();
                prevStream.result.forEach((key, observations) -> {
                    if (!observations.isEmpty()) flushPoints.put(key, observations.last().getTimeTick());
                });
                prevStream.flush(flushPoints);
            }
        };
    }
}
