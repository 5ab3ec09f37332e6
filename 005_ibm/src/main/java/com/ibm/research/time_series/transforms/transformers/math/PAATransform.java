package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Piecewise aggregate approximation: the observations of the range are cut into m frames of
 * (nearly) equal count (one per observation when there are fewer), and each frame's mean is placed at the tick of its first observation.
 */
class PAATransform extends UnaryTransform<Double, Double> {
    private static final long serialVersionUID = 5173398571093356287L;
    private final int m;

    PAATransform(int m) {
        this.m = m;
    }

    @Override
    public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {
        List<Observation<Double>> values = new ArrayList<>(getTimeSeries().getValues(t1, t2, inclusive).toCollection());
        TSBuilder<Double> tsBuilder = new TSBuilder<>();
        int n = values.size();
        int frames = Math.min(m, n);
        for (int frame = 0; frame < frames; frame++) {
            int from = (int) ((long) frame * n / frames);
            int to = (int) ((long) (frame + 1) * n / frames);
            double sum = 0;
            for (int i = from; i < to; i++) sum += values.get(i).getValue();
            tsBuilder.add(values.get(from).getTimeTick(), sum / (to - from));
        }
        return tsBuilder.result();
    }
}
