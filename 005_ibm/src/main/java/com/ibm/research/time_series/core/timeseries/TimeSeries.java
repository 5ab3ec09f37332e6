package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.constants.Padding;
import com.ibm.research.time_series.core.constants.ResultingTimeStamp;
import com.ibm.research.time_series.core.core_transforms.general.GeneralReducers;
import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.core_transforms.general.Stats;
import com.ibm.research.time_series.core.core_transforms.map.MapTransformers;
import com.ibm.research.time_series.core.core_transforms.segmentation.GenericSegmentationTransformers;
import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * A lazy time series: nothing is computed until values are read, and each read asks its source
 * (a reader, or a transform bound to the series it was made from) for the tick range.
 *
 * @param <T> value type
 */
public class TimeSeries<T> implements Serializable {
    private static final long serialVersionUID = -5104311380563412358L;

    /** Where the values of a range come from. */
    interface Source<T> extends Serializable {
        ObservationCollection<T> read(long t1, long t2, boolean inclusive);
    }

    private final Source<T> source;
    private final long start;
    private final long end;
    private final TRS trs;

    TimeSeries(Source<T> source, long start, long end, TRS trs) {
        this.source = source;
        this.start = start;
        this.end = end;
        this.trs = trs == null ? TRS.ofDefault() : trs;
    }

    /** @return series read from the collection, in the collection's time reference */
    public static <T> TimeSeries<T> fromObservations(ObservationCollection<T> observations) {
        return fromObservations(observations, observations.getTRS());
    }

    /** @return series read from the collection, whose ticks are given in trs */
    public static <T> TimeSeries<T> fromObservations(ObservationCollection<T> observations, TRS trs) {
        return reader(new ObservationCollectionReader<>(observations), trs);
    }

    /** @return series of the values at ticks 0, 1, ... */
    public static <T> TimeSeries<T> list(List<T> values) {
        TSBuilder<T> builder = new TSBuilder<>(values.size());
        for (int i = 0; i < values.size(); i++) {
            builder.add(i, values.get(i));
        }
        return fromObservations(builder.result());
    }

    public static <T> TimeSeries<T> reader(TimeSeriesReader<T> reader) {
        return reader(reader, null);
    }

    private static <T> TimeSeries<T> reader(TimeSeriesReader<T> reader, TRS trs) {
        return new TimeSeries<>((t1, t2, inclusive) -> {
            TSBuilder<T> builder = new TSBuilder<>();
            Iterator<Observation<T>> it = reader.read(t1, t2, inclusive);
            it.forEachRemaining(builder::add);
            return builder.result();
        }, reader.start(), reader.end(), trs);
    }

    public ObservationCollection<T> getValues(long t1, long t2) {
        return getValues(t1, t2, false);
    }

    /**
     * @param inclusive when true the range widens to the nearest observation at or outside each bound
     */
    public ObservationCollection<T> getValues(long t1, long t2, boolean inclusive) {
        ObservationCollection<T> result = source.read(t1, t2, inclusive);
        if (!trs.equals(result.getTRS())) {
            result = new MutableObservationCollection<>(result.toCollection(), true, trs);
        }
        return result;
    }

    /** @return every observation of the series */
    public ObservationCollection<T> collect() {
        return getValues(start, end, false);
    }

    public long count() {
        return collect().size();
    }

    public TRS getTRS() {
        return trs;
    }

    /** Prints one line per observation. */
    public void print() {
        collect().forEach(System.out::println);
    }

    /**
     * @return series whose reads are answered by a clone of the transform bound to this series
     */
    public <R> TimeSeries<R> transform(UnaryTransform<T, R> transform) {
        @SuppressWarnings("unchecked")
        UnaryTransform<T, R> bound = bind(() -> (UnaryTransform<T, R>) transform.clone());
        bound.setOperationOn(this);
        return new TimeSeries<>(bound::evaluate, start, end, trs);
    }

    public <T2, R> TimeSeries<R> transform(TimeSeries<T2> other, BinaryTransform<T, T2, R> transform) {
        @SuppressWarnings("unchecked")
        BinaryTransform<T, T2, R> bound = bind(() -> (BinaryTransform<T, T2, R>) transform.clone());
        bound.setOperationOn(this, other);
        return new TimeSeries<>(bound::evaluate, Math.min(start, other.start), Math.max(end, other.end), trs);
    }

    /** Gives a transform's clone. */
    private interface Cloner<X> {
        X get() throws CloneNotSupportedException;
    }

    private static <X> X bind(Cloner<X> cloner) {
        X bound;
        try {
            bound = cloner.get();
        } catch (CloneNotSupportedException | RuntimeException e) {
            throw new TSRuntimeException("could not clone the transform", e);
        }
        if (bound == null) {
            throw new TSRuntimeException("the transform's clone is null");
        }
        return bound;
    }

    public SegmentTimeSeries<T> toSegments(UnaryTransform<T, Segment<T>> transform) {
        @SuppressWarnings("unchecked")
        UnaryTransform<T, Segment<T>> bound = bind(() -> (UnaryTransform<T, Segment<T>>) transform.clone());
        bound.setOperationOn(this);
        return new SegmentTimeSeries<>(bound::evaluate, start, end, trs);
    }

    public <R> TimeSeries<R> map(UnaryMapFunction<T, R> f) {
        return transform(MapTransformers.unaryMap(f));
    }

    public <R> TimeSeries<R> mapObservation(UnaryMapFunction<Observation<T>, Observation<R>> f) {
        return transform(MapTransformers.unaryMapObservation(f));
    }

    /** @return each value replaced by the values f gives for it, all at its tick */
    public <R> TimeSeries<R> flatMap(UnaryMapFunction<T, List<R>> f) {
        return transform(new UnaryTransform<T, R>() {
            private static final long serialVersionUID = 1672270155473539917L;

            @Override
            public ObservationCollection<R> evaluate(long t1, long t2, boolean inclusive) {
                TSBuilder<R> builder = new TSBuilder<>();
                getTimeSeries().getValues(t1, t2, inclusive)
                        .forEach(o -> f.evaluate(o.getValue()).forEach(v -> builder.add(o.getTimeTick(), v)));
                return builder.result();
            }
        });
    }

    public TimeSeries<T> filter(FilterFunction<T> f) {
        return transform(MapTransformers.filter(f));
    }

    /** @return the reducer's value over the whole series */
    public <R> R reduce(UnaryReducer<T, R> reducer) {
        return reducer.reduceSegment(Segment.fromSeries(collect()));
    }

    public <T2, R> R reduce(TimeSeries<T2> other, BinaryReducer<T, T2, R> reducer) {
        return reducer.reduceSegment(Segment.fromSeries(collect()), Segment.fromSeries(other.collect()));
    }

    /** @return the reducer's value over the range, as segment [t1, t2] */
    public <R> R reduceRange(UnaryReducer<T, R> reducer, long t1, long t2, boolean inclusive) {
        return reducer.reduceSegment(Segment.fromSeries(t1, t2, getValues(t1, t2, inclusive)));
    }

    /** @return windows of `window` consecutive observations, one per observation, full ones only */
    public SegmentTimeSeries<T> segment(long window) {
        return segment(window, 1);
    }

    public SegmentTimeSeries<T> segment(long window, long step) {
        return toSegments(GenericSegmentationTransformers.segment(window, step, true));
    }

    /** @return time windows [s, s + window) every step from the start of the read, the last one kept though short */
    public SegmentTimeSeries<T> segmentByTime(long window, long step) {
        return toSegments(GenericSegmentationTransformers.segmentByTime(window, step, Padding.RIGHT, ResultingTimeStamp.START_OF_WINDOW));
    }

    /** @return runs of equal consecutive values */
    public SegmentTimeSeries<T> segmentByChangePoint() {
        return toSegments(GenericSegmentationTransformers.segmentByChangePoint(
                (prev, cur) -> prev == null ? cur != null : !prev.equals(cur)));
    }

    /**
     * @return values at the start of the read (the first tick on a read of the whole series), + period,
     * ... from the first tick up to the last tick (or the reader's end): the value there, else the
     * interpolator's
     */
    public TimeSeries<T> resample(long period, Interpolator<T> interpolator) {
        if (period <= 0) {
            throw new TSRuntimeException("period must be positive: " + period);
        }
        TimeSeries<T> parent = this;
        return new TimeSeries<>((t1, t2, inclusive) -> {
            ObservationCollection<T> all = parent.collect();
            TSBuilder<T> builder = new TSBuilder<>();
            if (!all.isEmpty()) {
                // a reader that knows where its data ends (a run-length file) is resampled to that end
                long last = end == Long.MAX_VALUE ? all.last().getTimeTick() : Math.max(end, all.last().getTimeTick());
                long first = all.first().getTimeTick();
                for (long t = t1 == Long.MIN_VALUE ? first : Math.max(t1, first + Math.floorMod(t1 - first, period)); t <= last; t += period) {
                    builder.add(t, GenericInterpolators.valueAt(all, t, interpolator));
                }
            }
            return fromObservations(builder.result()).getValues(t1, t2, inclusive);
        }, start, end, trs);
    }

    public Stats<T> describe() {
        return reduce(GeneralReducers.describe());
    }

    /**
     * @return this series with its ticks re-expressed in another time reference
     */
    public TimeSeries<T> withTRS(TRS other) {
        TimeSeries<T> parent = this;
        TRS own = this.trs;
        return new TimeSeries<>((t1, t2, inclusive) -> {
            long from = t1 == Long.MIN_VALUE ? t1 : own.convert(other, t1);
            long to = t2 == Long.MAX_VALUE ? t2 : own.convert(other, t2) + 1;
            TSBuilder<T> builder = new TSBuilder<>();
            for (Observation<T> o : parent.getValues(from, to, inclusive)) {
                long tick = other.convert(own, o.getTimeTick());
                if (inclusive || (tick >= t1 && tick <= t2)) {
                    builder.add(tick, o.getValue());
                }
            }
            return builder.result(other);
        }, start == Long.MIN_VALUE ? start : other.convert(own, start),
                end == Long.MAX_VALUE ? end : other.convert(own, end), other);
    }

    @Override
    public String toString() {
        return collect().toString();
    }
}
