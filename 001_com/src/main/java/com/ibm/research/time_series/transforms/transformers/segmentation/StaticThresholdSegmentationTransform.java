package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.io.Serializable;
import java.util.Iterator;

@SuppressWarnings("serial")
/**
 * Create a segmentation where we are given a static threshold after which a new segment is created
 *
 * @param <T>
 */
class StaticThresholdSegmentationTransform<T> extends UnaryTransform<T, Segment<T>> implements Serializable {

    private static final long serialVersionUID = 8206729270736658821L;
    private long threshold;
    /**
     * A field because the lambda reassigns it. Evaluate calls on one instance share it.
     */
    MutableObservationCollection<T> segmentValues = new MutableObservationCollection<>();

    /**
     * Create a segmentation where we are given a static threshold after which a new segment is created
     * 
     * @param threshold
     *            create a new segment when there is a time delta above this threshold
     *
     */
    StaticThresholdSegmentationTransform(long threshold) {
        this.threshold = threshold;
    }

    @Override
    public ObservationCollection<Segment<T>> evaluate(long t1, long t2, boolean inclusive) {

        TSBuilder<Segment<T>> tsBuilder = Observations.newBuilder();

        ObservationCollection<T> values = getTimeSeries().getValues(t1, t2, inclusive);

        Iterator<Observation<T>> valuesIter = values.iterator();

        if (values.isEmpty())
            return Observations.empty();

        segmentValues = new MutableObservationCollection<>();
        // The range is known non-empty here, so next() seeds the first segment.
        segmentValues.add(valuesIter.next());

        valuesIter.forEachRemaining(x -> {

            // The gap is measured from the last kept observation. With threshold 5, ticks 1, 3, 8,
            // 14 have gaps 2, 5, 6 and split into [1, 3, 8] and [14].
            if (x.getTimeTick() - segmentValues.last().getTimeTick() > threshold) {
                tsBuilder.add(new Observation(segmentValues.first().getTimeTick(),
                        Segment.fromSeries(segmentValues.first().getTimeTick(), segmentValues.last().getTimeTick(), segmentValues)));
                segmentValues = new MutableObservationCollection<>();
            }
            segmentValues.add(x);
        });

        // Always non-empty at this point. Emits the final open segment.
        if (!segmentValues.isEmpty()) {
            tsBuilder.add(new Observation(segmentValues.first().getTimeTick(),
                    Segment.fromSeries(segmentValues.first().getTimeTick(), segmentValues.last().getTimeTick(), segmentValues)));
        }
        return tsBuilder.result();
    }

    @Override
    public Object clone() {
        return new StaticThresholdSegmentationTransform(threshold);
    }

}
