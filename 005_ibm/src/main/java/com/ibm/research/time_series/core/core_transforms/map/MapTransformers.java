/*
 * Builds unary transforms that work on one observation at a time. Each evaluate reads the bound
 * source series over the requested range with getTimeSeries().getValues, passes each observation
 * through the user function, and gathers the results in a TSBuilder. Nothing runs until a
 * TimeSeries binds a clone of the transform to a source and reads a range.
 */
package com.ibm.research.time_series.core.core_transforms.map;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;

/**
 * Transforms that map or filter each observation on its own.
 */
public class MapTransformers {

    /** @return transform mapping each value, ticks kept */
    public static <T, R> UnaryTransform<T, R> unaryMap(UnaryMapFunction<T, R> f) {
        return new UnaryMap<>(f);
    }

    /** @return transform mapping each observation */
    public static <T, R> UnaryTransform<T, R> unaryMapObservation(UnaryMapFunction<Observation<T>, Observation<R>> f) {
        return new UnaryTransform<T, R>() {
            private static final long serialVersionUID = -4093561716386913557L;

            @Override
            public ObservationCollection<R> evaluate(long t1, long t2, boolean inclusive) {
                TSBuilder<R> builder = new TSBuilder<>();
                // f receives and returns whole observations, so it may move a value to another
                // tick. The source is asked with the same range and inclusive flag, so an
                // inclusive read also hands f the widened neighbours.
                getTimeSeries().getValues(t1, t2, inclusive).forEach(o -> builder.add(f.evaluate(o)));
                return builder.result();
            }
        };
    }

    /** @return transform keeping the observations whose value passes f */
    public static <T> UnaryTransform<T, T> filter(FilterFunction<T> f) {
        return new UnaryTransform<T, T>() {
            private static final long serialVersionUID = 6590346520618452129L;

            @Override
            public ObservationCollection<T> evaluate(long t1, long t2, boolean inclusive) {
                TSBuilder<T> builder = new TSBuilder<>();
                getTimeSeries().getValues(t1, t2, inclusive).forEach(o -> {
                    // Only the value is tested. A kept observation is added unchanged, so its tick
                    // stays as it was in the source.
                    if (f.evaluate(o.getValue())) builder.add(o);
                });
                return builder.result();
            }
        };
    }
}
