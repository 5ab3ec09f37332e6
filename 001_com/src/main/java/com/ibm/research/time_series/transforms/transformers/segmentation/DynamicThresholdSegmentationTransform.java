package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A segmentation where we use a dynamic criteria to determine how to cut a segment
 *
 * @param <T>
 */
@SuppressWarnings("serial")
class DynamicThresholdSegmentationTransform<T> extends UnaryTransform<T, Segment<T>> implements Serializable {

    private static final long serialVersionUID = 3541773590087323861L;
    private double factor;
    private double alpha;
    private long staticThreshold;
    /**
     * Fields rather than locals because the lambda below reassigns them. Each evaluate call resets
     * them, and calls on one instance run one at a time.
     */
    private MutableObservationCollection<T> segmentValues;
    private double avg;

    /**
     * A segmentation where we use a dynamic criteria to determine how to cut a segment
     * 
     * @param alpha
     *            the learning rate of the avergae to use during segmentation AVG[i+1] = AVG[i] + alpha * (x[i] - AVG[i])
     * @param factor
     *            the ratio at which a new average will differ from the rest AVG[new] * factor < AVG[current] the a new segment will be created
     * @param staticThreshold
     *            if large than the dynamic threshold, we use the static threshold instead at what ever point the dynamic threshold goes beyond
     *            the static threshold
     *
     */
    public DynamicThresholdSegmentationTransform(double alpha, double factor, long staticThreshold) {
        // The assert only fires when assertions are enabled, so the explicit check enforces the
        // range always.
        assert (alpha >= 0 && alpha <= 1);
        if (alpha < 0 || alpha > 1) {
            throw new TSRuntimeException("alpha must be between 0 and 1", new IllegalArgumentException());
        }
        this.alpha = alpha;
        this.factor = factor;
        this.staticThreshold = staticThreshold;
        // -1 marks that no gap has been seen yet.
        avg = -1;
    }

    @Override
    public synchronized ObservationCollection<Segment<T>> evaluate(long t1, long t2, boolean inclusive) {

        TSBuilder<Segment<T>> tsBuilder = Observations.newBuilder();

        ObservationCollection<T> values = getTimeSeries().getValues(t1, t2, inclusive);

        if (values.isEmpty())
            return Observations.empty();

        Iterator<Observation<T>> valuesIter = values.iterator();
        segmentValues = new MutableObservationCollection<>();
        // -1 marks that no gap has been seen yet in this call.
        avg = -1;
        // The range is known non-empty here, so next() is valid and seeds the first segment.
        segmentValues.add(valuesIter.next());

        valuesIter.forEachRemaining(x -> {
            double silencePeriod = x.getTimeTick() - segmentValues.last().getTimeTick();
            // The first gap seeds the average.
            avg = (avg == -1) ? silencePeriod : avg;
            // Cut when the gap exceeds the smaller of factor * avg and staticThreshold, so the
            // static value caps the dynamic one. avg 10, factor 3, static 20 gives a limit of 20.
            // avg 4 gives a limit of 12.
            if (silencePeriod > Math.min(factor * avg, staticThreshold)) {
                tsBuilder.add(new Observation(segmentValues.first().getTimeTick(),
                        Segment.fromSeries(segmentValues.first().getTimeTick(), segmentValues.last().getTimeTick(), segmentValues)));
                segmentValues = new MutableObservationCollection<>();
                // After a cut the average restarts at the gap that caused it, so the update below
                // leaves it unchanged.
                avg = silencePeriod;
            }
            segmentValues.add(x);
            // Exponential update. alpha 0.5, avg 10 and gap 20 give 15.
            avg = avg + alpha * (silencePeriod - avg);

        });

        if (!segmentValues.isEmpty()) {
            tsBuilder.add(new Observation(segmentValues.first().getTimeTick(),
                    Segment.fromSeries(segmentValues.first().getTimeTick(), segmentValues.last().getTimeTick(), segmentValues)));
        }
        return tsBuilder.result();
    }

    @Override
    public Object clone() {
        return new DynamicThresholdSegmentationTransform<T>(alpha, factor, staticThreshold);
    }

}
