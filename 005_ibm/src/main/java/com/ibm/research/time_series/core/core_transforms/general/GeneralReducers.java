package com.ibm.research.time_series.core.core_transforms.general;

import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * Reducers that work on series of any value type.
 */
public class GeneralReducers {

    /** @return reducer giving the Stats of a segment */
    public static <T> UnaryReducer<T, Stats<T>> describe() {
        return new UnaryReducer<T, Stats<T>>() {
            private static final long serialVersionUID = 2813386312866290433L;

            @Override
            public Stats<T> reduceSegment(Segment<T> segment) {
                return new Stats<>(segment);
            }
        };
    }

    /** @return reducer giving the Stats of a segment, read for its inter-arrival times */
    public static <T> UnaryReducer<T, Stats<T>> describeTime() {
        return describe();
    }
}
