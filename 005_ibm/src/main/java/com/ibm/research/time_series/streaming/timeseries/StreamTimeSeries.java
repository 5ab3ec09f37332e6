package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.streaming.io.StreamTimeSeriesReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * A stream of observations of one time series. Each poll hands on what has come in since the
 * last one; operators derived from a stream pull from it.
 *
 * @param <T> the value type.
 */
public class StreamTimeSeries<T> {

    /** Where the observations of a stream come from. */
    interface Source<T> {
        /** @return the observations that came in since the last call, maybe none */
        ObservationCollection<T> read();

        boolean isFinished();
    }

    private final Source<T> source;
    protected final TRS trs;
    /** milliseconds the observation stream waits between two polls that found nothing */
    protected long pollingInterval = 100;

    StreamTimeSeries(Source<T> source, TRS trs) {
        this.source = source;
        this.trs = trs;
    }

    /**
     * @return a stream of what the reader reads (a read of null counts as nothing new)
     */
    public static <T> StreamTimeSeries<T> reader(StreamTimeSeriesReader<?, T> reader) {
        return new StreamTimeSeries<>(new Source<T>() {
            @Override
            public ObservationCollection<T> read() {
                ObservationCollection<T> read = reader.read();
                return read == null ? Observations.empty() : read;
            }

            @Override
            public boolean isFinished() {
                return reader.isFinite() && reader.isFinished();
            }
        }, TRS.ofDefault());
    }

    /**
     * @return a stream of the observations added to the queue; a poll takes all that are there
     */
    public static <T> StreamTimeSeries<T> queue(Queue<Observation<T>> queue, TRS trs) {
        return new StreamTimeSeries<>(new Source<T>() {
            @Override
            public ObservationCollection<T> read() {
                TSBuilder<T> builder = new TSBuilder<>();
                Observation<T> observation;
                while ((observation = queue.poll()) != null) {
                    builder.add(observation);
                }
                return builder.result(trs);
            }

            @Override
            public boolean isFinished() {
                return false;
            }
        }, trs);
    }

    /**
     * @return the observations that came in since the last poll, maybe none (does not wait)
     */
    public ObservationCollection<T> poll() {
        return source.read();
    }

    public <R> StreamTimeSeries<R> map(UnaryMapFunction<T, R> f) {
        return new StreamTimeSeries<>(new Source<R>() {
            @Override
            public ObservationCollection<R> read() {
                ObservationCollection<T> in = source.read();
                TSBuilder<R> builder = new TSBuilder<>(in.size());
                for (Observation<T> o : in) {
                    builder.add(o.getTimeTick(), f.evaluate(o.getValue()));
                }
                return builder.result(trs);
            }

            @Override
            public boolean isFinished() {
                return source.isFinished();
            }
        }, trs);
    }

    public StreamTimeSeries<T> filter(FilterFunction<T> f) {
        return new StreamTimeSeries<>(new Source<T>() {
            @Override
            public ObservationCollection<T> read() {
                TSBuilder<T> builder = new TSBuilder<>();
                for (Observation<T> o : source.read()) {
                    if (f.evaluate(o.getValue())) builder.add(o);
                }
                return builder.result(trs);
            }

            @Override
            public boolean isFinished() {
                return source.isFinished();
            }
        }, trs);
    }

    /**
     * @return the segments [s, s + window - 1] for s = first tick, first tick + step, ..., each at
     * its start and handed on once a later tick shows it complete (the rest when a finite stream is
     * finished); empty windows are left out
     */
    public SegmentStreamTimeSeries<T> segmentByTime(long window, long step) {
        return new SegmentStreamTimeSeries<>(new Source<Segment<T>>() {
            private MutableObservationCollection<T> buffer = new MutableObservationCollection<>(new ArrayList<>(), true, trs);
            private Long start = null;

            @Override
            public ObservationCollection<Segment<T>> read() {
                buffer.addAll(source.read().toCollection());
                TSBuilder<Segment<T>> segments = new TSBuilder<>();
                if (buffer.isEmpty()) return segments.result(trs);
                if (start == null) start = buffer.first().getTimeTick();
                start = cutTimeWindows(buffer, start, window, step, source.isFinished(), segments);
                buffer = new MutableObservationCollection<>(buffer.tailSet(start, true).toCollection(), true, trs);
                return segments.result(trs);
            }

            @Override
            public boolean isFinished() {
                return source.isFinished() && buffer.isEmpty();
            }
        }, trs);
    }

    /**
     * Adds to out the windows [s, s + window - 1] for s = start, start + step, ... that a later
     * tick of data shows complete (when finished, all that start by its last tick); empty windows
     * are left out.
     *
     * @return the start of the next window
     */
    static <T> long cutTimeWindows(ObservationCollection<T> data, long start, long window, long step, boolean finished, TSBuilder<Segment<T>> out) {
        long last = data.last().getTimeTick();
        while (last >= start + window || (finished && start <= last)) {
            ObservationCollection<T> in = data.subSet(start, true, start + window - 1, true);
            if (!in.isEmpty()) out.add(start, Segment.fromSeries(start, start + window - 1, in));
            start += step;
        }
        return start;
    }

    /**
     * @return the segments of size consecutive observations, a new one every step observations, at
     * the tick of their first observation; full ones only
     */
    public SegmentStreamTimeSeries<T> segment(int size, int step) {
        return new SegmentStreamTimeSeries<>(new Source<Segment<T>>() {
            private final LinkedList<Observation<T>> buffer = new LinkedList<>();
            /** observations still to drop when step is larger than size */
            private int toSkip = 0;

            @Override
            public ObservationCollection<Segment<T>> read() {
                for (Observation<T> o : source.read()) {
                    if (toSkip > 0) toSkip--;
                    else buffer.add(o);
                }
                TSBuilder<Segment<T>> segments = new TSBuilder<>();
                while (buffer.size() >= size) {
                    TSBuilder<T> in = new TSBuilder<>(size);
                    Iterator<Observation<T>> it = buffer.iterator();
                    for (int i = 0; i < size; i++) in.add(it.next());
                    Segment<T> segment = Segment.fromSeries(in.result(trs));
                    segments.add(segment.start, segment);
                    int drop = Math.min(step, buffer.size());
                    for (int i = 0; i < drop; i++) buffer.removeFirst();
                    toSkip = step - drop;
                }
                return segments.result(trs);
            }

            @Override
            public boolean isFinished() {
                return source.isFinished();
            }
        }, trs);
    }

    /**
     * @return the observations of the stream one by one as they come; the iteration waits for new
     * ones and ends only when a finite stream is finished
     */
    public Iterable<Observation<T>> toObservationStream() {
        return () -> new Iterator<Observation<T>>() {
            private final Queue<Observation<T>> buffer = new LinkedList<>();

            @Override
            public boolean hasNext() {
                while (buffer.isEmpty()) {
                    buffer.addAll(poll().toCollection());
                    if (!buffer.isEmpty()) break;
                    if (source.isFinished()) return false;
                    try {
                        Thread.sleep(pollingInterval);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
                return true;
            }

            @Override
            public Observation<T> next() {
                if (!hasNext()) throw new NoSuchElementException();
                return buffer.poll();
            }
        };
    }
}
