package com.ibm.research.time_series.core.core_transforms.join;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.TreeSet;

/**
 * Transforms that join two series by tick. Where one side has no observation at a tick, its value
 * there comes from its interpolator (null without one).
 */
public class JoinTransformers {

    private enum Kind { INNER, FULL, LEFT, RIGHT, LEFT_OUTER, RIGHT_OUTER }

    private static class Join<L, R, O> extends BinaryTransform<L, R, O> {
        private static final long serialVersionUID = -7785617452301283318L;
        private final Kind kind;
        private final BinaryMapFunction<L, R, O> f;
        private final Interpolator<L> leftInterpolator;
        private final Interpolator<R> rightInterpolator;

        Join(Kind kind, BinaryMapFunction<L, R, O> f, Interpolator<L> leftInterpolator, Interpolator<R> rightInterpolator) {
            this.kind = kind;
            this.f = f;
            this.leftInterpolator = leftInterpolator;
            this.rightInterpolator = rightInterpolator;
        }

        @Override
        public ObservationCollection<O> evaluate(long start, long end, boolean inclusive) {
            ObservationCollection<L> left = timeSeriesLeft.getValues(start, end, inclusive);
            ObservationCollection<R> right = timeSeriesRight.getValues(start, end, inclusive);
            TSBuilder<O> builder = new TSBuilder<>();
            if (kind == Kind.INNER) {
                for (Observation<L> l : left) {
                    for (Observation<R> r : right.subSet(l.getTimeTick(), true, l.getTimeTick(), true)) {
                        builder.add(l.getTimeTick(), f.evaluate(l.getValue(), r.getValue()));
                    }
                }
                return builder.result();
            }
            // interpolation may need observations outside the range
            ObservationCollection<L> allLeft = kind == Kind.LEFT || kind == Kind.LEFT_OUTER ? left : timeSeriesLeft.collect();
            ObservationCollection<R> allRight = kind == Kind.RIGHT || kind == Kind.RIGHT_OUTER ? right : timeSeriesRight.collect();
            TreeSet<Long> ticks = new TreeSet<>();
            if (kind != Kind.RIGHT && kind != Kind.RIGHT_OUTER) left.forEach(o -> ticks.add(o.getTimeTick()));
            if (kind != Kind.LEFT && kind != Kind.LEFT_OUTER) right.forEach(o -> ticks.add(o.getTimeTick()));
            for (long tick : ticks) {
                boolean onLeft = !left.subSet(tick, true, tick, true).isEmpty();
                boolean onRight = !right.subSet(tick, true, tick, true).isEmpty();
                if ((kind == Kind.LEFT_OUTER && onRight) || (kind == Kind.RIGHT_OUTER && onLeft)) continue;
                builder.add(tick, f.evaluate(GenericInterpolators.valueAt(allLeft, tick, leftInterpolator),
                        GenericInterpolators.valueAt(allRight, tick, rightInterpolator)));
            }
            return builder.result();
        }
    }

    /** @return values at the ticks present in both series */
    public static <L, R, O> BinaryTransform<L, R, O> innerJoin(BinaryMapFunction<L, R, O> f) {
        return new Join<>(Kind.INNER, f, null, null);
    }

    /** @return values at the ticks of either series */
    public static <L, R, O> BinaryTransform<L, R, O> fullJoin(BinaryMapFunction<L, R, O> f, Interpolator<L> leftInterpolator, Interpolator<R> rightInterpolator) {
        return new Join<>(Kind.FULL, f, leftInterpolator, rightInterpolator);
    }

    /** @return values at the ticks of the left series */
    public static <L, R, O> BinaryTransform<L, R, O> leftJoin(BinaryMapFunction<L, R, O> f, Interpolator<R> rightInterpolator) {
        return new Join<>(Kind.LEFT, f, null, rightInterpolator);
    }

    /** @return values at the ticks of the right series */
    public static <L, R, O> BinaryTransform<L, R, O> rightJoin(BinaryMapFunction<L, R, O> f, Interpolator<L> leftInterpolator) {
        return new Join<>(Kind.RIGHT, f, leftInterpolator, null);
    }

    /** @return values at the ticks of the left series that the right series lacks */
    public static <L, R, O> BinaryTransform<L, R, O> leftOuterJoin(BinaryMapFunction<L, R, O> f, Interpolator<R> rightInterpolator) {
        return new Join<>(Kind.LEFT_OUTER, f, null, rightInterpolator);
    }

    /** @return values at the ticks of the right series that the left series lacks */
    public static <L, R, O> BinaryTransform<L, R, O> rightOuterJoin(BinaryMapFunction<L, R, O> f, Interpolator<L> leftInterpolator) {
        return new Join<>(Kind.RIGHT_OUTER, f, leftInterpolator, null);
    }

    /**
     * Fold for MultiTimeSeries.aggregateSeries: at each tick of either series, the gathered value
     * (zero where there is none yet) is combined in turn with each value of the right series.
     */
    public static <T, R> BinaryTransform<R, T, R> fullJoin(R zero, BinaryMapFunction<R, T, R> f) {
        return new BinaryTransform<R, T, R>() {
            private static final long serialVersionUID = 4387466052128493921L;

            @Override
            public ObservationCollection<R> evaluate(long start, long end, boolean inclusive) {
                ObservationCollection<R> left = timeSeriesLeft.getValues(start, end, inclusive);
                ObservationCollection<T> right = timeSeriesRight.getValues(start, end, inclusive);
                TreeSet<Long> ticks = new TreeSet<>();
                left.forEach(o -> ticks.add(o.getTimeTick()));
                right.forEach(o -> ticks.add(o.getTimeTick()));
                TSBuilder<R> builder = new TSBuilder<>();
                for (long tick : ticks) {
                    ObservationCollection<R> l = left.subSet(tick, true, tick, true);
                    R acc = l.isEmpty() ? zero : l.first().getValue();
                    for (Observation<T> r : right.subSet(tick, true, tick, true)) {
                        acc = f.evaluate(acc, r.getValue());
                    }
                    builder.add(tick, acc);
                }
                return builder.result();
            }
        };
    }
}
