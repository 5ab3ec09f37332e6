package com.ibm.research.time_series.core.core_transforms.segmentation;

import com.ibm.research.time_series.core.constants.Padding;
import com.ibm.research.time_series.core.constants.ResultingTimeStamp;
import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Transforms that cut a series into segments, each placed at its first tick (time windows and
 * anchors: at the window start and the anchor).
 */
public class GenericSegmentationTransformers {

    /** Cuts the whole source series; a read returns the segments placed in its range. */
    private abstract static class Segmenter<T> extends UnaryTransform<T, Segment<T>> {
        private static final long serialVersionUID = 5047331593574925618L;

        abstract void cut(ObservationCollection<T> all, long t1, TSBuilder<Segment<T>> out);

        @Override
        public ObservationCollection<Segment<T>> evaluate(long t1, long t2, boolean inclusive) {
            ObservationCollection<T> all = getTimeSeries().collect();
            TSBuilder<Segment<T>> out = new TSBuilder<>();
            if (!all.isEmpty()) cut(all, t1, out);
            return TimeSeries.fromObservations(out.result()).getValues(t1, t2, inclusive);
        }
    }

    private static <T> void addRun(List<Observation<T>> run, TSBuilder<Segment<T>> out) {
        TSBuilder<T> b = new TSBuilder<>(run.size());
        b.addAll(run);
        Segment<T> segment = Segment.fromSeries(b.result());
        out.add(segment.start, segment);
    }

    /**
     * @return windows of `window` consecutive observations starting every `step` observations; with
     * enforceSize false the shorter windows at the end are kept too
     */
    public static <T> UnaryTransform<T, Segment<T>> segment(long window, long step, boolean enforceSize) {
        if (window <= 0 || step <= 0) throw new TSRuntimeException("window and step must be positive");
        return new Segmenter<T>() {
            private static final long serialVersionUID = -3186553451186046305L;

            @Override
            void cut(ObservationCollection<T> all, long t1, TSBuilder<Segment<T>> out) {
                List<Observation<T>> list = new ArrayList<>(all.toCollection());
                for (long i = 0; i < list.size(); i += step) {
                    if (enforceSize && i + window > list.size()) break;
                    addRun(list.subList((int) i, (int) Math.min(list.size(), i + window)), out);
                }
            }
        };
    }

    /**
     * @return windows [s, s + window) for s = start of the read, + step, ... (a read of the whole
     * series starts at its first tick); empty windows are left out, and the last window the series
     * ends inside is kept with Padding.RIGHT only. The window and step are reported, so a long
     * series reads each partition from a multiple of the step with the next window's records.
     */
    public static <T> UnaryTransform<T, Segment<T>> segmentByTime(long window, long step, Padding padding, ResultingTimeStamp resultingTimeStamp) {
        if (window <= 0 || step <= 0) throw new TSRuntimeException("window and step must be positive");
        return new Segmenter<T>() {
            private static final long serialVersionUID = 8326406154931398146L;

            @Override
            public long getWindow() {
                return window;
            }

            @Override
            public long getStep() {
                return step;
            }

            @Override
            void cut(ObservationCollection<T> all, long t1, TSBuilder<Segment<T>> out) {
                long first = all.first().getTimeTick(), last = all.last().getTimeTick();
                // from t1, skipping the windows that end before the first tick
                long lo = first - window + 1;
                for (long s = t1 == Long.MIN_VALUE ? first : Math.max(t1, lo + Math.floorMod(t1 - lo, step)); s <= last; s += step) {
                    long e = s + window - 1;
                    if (e > last && padding != Padding.RIGHT) break;
                    ObservationCollection<T> in = all.subSet(s, true, e, true);
                    if (!in.isEmpty()) out.add(s, Segment.fromSeries(s, e, in));
                }
            }
        };
    }

    /**
     * @return for each observation whose value passes f, the segment [tick - leftDelta, tick + rightDelta]
     */
    public static <T> UnaryTransform<T, Segment<T>> segmentByAnchor(FilterFunction<T> f, long leftDelta, long rightDelta) {
        return new Segmenter<T>() {
            private static final long serialVersionUID = -1530512938406580733L;

            @Override
            void cut(ObservationCollection<T> all, long t1, TSBuilder<Segment<T>> out) {
                for (Observation<T> o : all) {
                    if (f.evaluate(o.getValue())) {
                        long s = o.getTimeTick() - leftDelta, e = o.getTimeTick() + rightDelta;
                        out.add(o.getTimeTick(), Segment.fromSeries(s, e, all.subSet(s, true, e, true)));
                    }
                }
            }
        };
    }

    /** @return runs cut before each value for which isChange(previous value, value) holds */
    public static <T> UnaryTransform<T, Segment<T>> segmentByChangePoint(BinaryMapFunction<T, T, Boolean> isChange) {
        return new Segmenter<T>() {
            private static final long serialVersionUID = 1838408934150447612L;

            @Override
            void cut(ObservationCollection<T> all, long t1, TSBuilder<Segment<T>> out) {
                List<Observation<T>> run = new ArrayList<>();
                for (Observation<T> o : all) {
                    if (!run.isEmpty() && isChange.evaluate(run.get(run.size() - 1).getValue(), o.getValue())) {
                        addRun(run, out);
                        run = new ArrayList<>();
                    }
                    run.add(o);
                }
                addRun(run, out);
            }
        };
    }

    /** @return runs of consecutive observations with equal keys */
    public static <T, K> UnaryTransform<T, Segment<T>> segmentBy(UnaryMapFunction<Observation<T>, K> key) {
        return new Segmenter<T>() {
            private static final long serialVersionUID = -6920116150418392310L;

            @Override
            void cut(ObservationCollection<T> all, long t1, TSBuilder<Segment<T>> out) {
                List<Observation<T>> run = new ArrayList<>();
                K current = null;
                for (Observation<T> o : all) {
                    K k = key.evaluate(o);
                    if (!run.isEmpty() && !Objects.equals(current, k)) {
                        addRun(run, out);
                        run = new ArrayList<>();
                    }
                    current = k;
                    run.add(o);
                }
                addRun(run, out);
            }
        };
    }
}
