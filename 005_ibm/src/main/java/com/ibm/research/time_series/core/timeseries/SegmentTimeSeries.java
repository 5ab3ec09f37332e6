package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;

/**
 * A time series whose values are segments of another series.
 *
 * @param <T> value type of the segments
 */
public class SegmentTimeSeries<T> extends TimeSeries<Segment<T>> {
    private static final long serialVersionUID = 2950414587231097305L;

    SegmentTimeSeries(Source<Segment<T>> source, long start, long end, TRS trs) {
        super(source, start, end, trs);
    }

    /**
     * @return one value per tick where both series hold a segment
     */
    public <T2, O> TimeSeries<O> innerJoin(SegmentTimeSeries<T2> other, BinaryMapFunction<Segment<T>, Segment<T2>, O> f) {
        return transform(other, JoinTransformers.innerJoin(f));
    }
}
