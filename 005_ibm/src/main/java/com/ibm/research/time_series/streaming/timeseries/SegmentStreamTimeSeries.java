package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;

/**
 * A stream whose observations are segments of another stream, each at the tick where it starts.
 *
 * @param <T> the value type of the segments.
 */
public class SegmentStreamTimeSeries<T> extends StreamTimeSeries<Segment<T>> {

    SegmentStreamTimeSeries(Source<Segment<T>> source, TRS trs) {
        super(source, trs);
    }
}
