/*
 * Reduces two series of segments into one output series. evaluate walks both inputs in tick order
 * as a merge join and calls the subclass's reduceSegment on each pair of segments that share a
 * tick. The inputs are the left and right series from BinaryTransform, so setOperationOn must be
 * called before evaluate.
 */
package com.ibm.research.time_series.core.transform;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Iterator;

/**
 * Reduces two segments to one value. As a transform it pairs the segments of its two series that
 * sit at equal ticks and gives one value per pair at that tick.
 */
public abstract class BinaryReducer<LEFT, RIGHT, OUT> extends BinaryTransform<Segment<LEFT>, Segment<RIGHT>, OUT> {
    private static final long serialVersionUID = -1513093802003858745L;

    public abstract OUT reduceSegment(Segment<LEFT> left, Segment<RIGHT> right);

    @Override
    public ObservationCollection<OUT> evaluate(long start, long end, boolean inclusive) {
        Iterator<Observation<Segment<LEFT>>> left = timeSeriesLeft.getValues(start, end, inclusive).iterator();
        Iterator<Observation<Segment<RIGHT>>> right = timeSeriesRight.getValues(start, end, inclusive).iterator();
        TSBuilder<OUT> builder = new TSBuilder<>();
        Observation<Segment<LEFT>> l = left.hasNext() ? left.next() : null;
        Observation<Segment<RIGHT>> r = right.hasNext() ? right.next() : null;
        // Advances whichever side has the smaller tick, so a tick present on only one side yields
        // nothing. For example, left ticks 1,3,5 and right ticks 3,4,5 give outputs at 3 and 5.
        // The loop ends as soon as either side runs out, and repeated ticks are paired one to one
        // in order.
        while (l != null && r != null) {
            if (l.getTimeTick() < r.getTimeTick()) {
                l = left.hasNext() ? left.next() : null;
            } else if (l.getTimeTick() > r.getTimeTick()) {
                r = right.hasNext() ? right.next() : null;
            } else {
                builder.add(l.getTimeTick(), reduceSegment(l.getValue(), r.getValue()));
                l = left.hasNext() ? left.next() : null;
                r = right.hasNext() ? right.next() : null;
            }
        }
        return builder.result();
    }
}
