/*
 * Produces a noisy copy of a double series over the requested range, keeping each tick and scaling
 * each value by 1 + sd × a standard normal draw.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Random;

/**
 * Multiplies each value by Gaussian noise of mean 1 and the given standard deviation (by default,
 * or when given as NaN: 1).
 */
class MultiplicativeWhiteGaussianNoise extends UnaryTransform<Double, Double> {
    private static final long serialVersionUID = -7785460310311296610L;
    private final double sd;
    /**
     * One Random per instance without a fixed seed, so each evaluation draws fresh noise.
     */
    private final Random random = new Random();

    MultiplicativeWhiteGaussianNoise(double sd) {
        // A NaN sd falls back to 1.
        this.sd = Double.isNaN(sd) ? 1 : sd;
    }

    MultiplicativeWhiteGaussianNoise() {
        this(1);
    }

    @Override
    public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {
        TSBuilder<Double> tsBuilder = new TSBuilder<>();
        for (Observation<Double> o : getTimeSeries().getValues(t1, t2, inclusive)) {
            // For example, value 10, sd 0.1 and a draw of -2 give 10 × 0.8 = 8. Draws below -1/sd
            // flip the sign, and a value of 0 stays 0.
            tsBuilder.add(o.getTimeTick(), o.getValue() * (1 + sd * random.nextGaussian()));
        }
        return tsBuilder.result();
    }
}
