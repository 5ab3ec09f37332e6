/*
 * Produces a noisy copy of a double series over the requested range. Each observation keeps its
 * tick and gets mean + sd × a standard normal draw added to its value.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Random;

/**
 * Adds Gaussian noise of the given mean and standard deviation to each value (by default, or when
 * given as NaN: mean 0, standard deviation 1).
 */
class AdditiveWhiteGaussianNoise extends UnaryTransform<Double, Double> {
    private static final long serialVersionUID = 2390711384203468129L;
    private final double mean;
    private final double sd;
    /**
     * One Random per instance, created without a fixed seed, so repeated evaluations of the same
     * range give different noise.
     */
    private final Random random = new Random();

    AdditiveWhiteGaussianNoise(double mean, double sd) {
        // NaN arguments fall back to 0 and 1, so passing NaN selects the default for that
        // parameter.
        this.mean = Double.isNaN(mean) ? 0 : mean;
        this.sd = Double.isNaN(sd) ? 1 : sd;
    }

    AdditiveWhiteGaussianNoise() {
        this(0, 1);
    }

    @Override
    public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {
        TSBuilder<Double> tsBuilder = new TSBuilder<>();
        for (Observation<Double> o : getTimeSeries().getValues(t1, t2, inclusive)) {
            // For example, value 10, mean 0, sd 2 and a draw of 0.5 give 11.
            tsBuilder.add(o.getTimeTick(), o.getValue() + mean + sd * random.nextGaussian());
        }
        return tsBuilder.result();
    }
}
