/*
 * Replaces the values in a range with their forward type-I discrete cosine transform, computed by
 * commons-math over the values in order. Coefficient i goes back at the tick of the i-th input
 * observation, so only the order of the values matters, not the spacing of the ticks.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;

import org.apache.commons.math3.transform.DctNormalization;
import org.apache.commons.math3.transform.FastCosineTransformer;
import org.apache.commons.math3.transform.TransformType;

class DiscreteCosineTransform extends UnaryTransform<Double, Double> {

    @Override
    public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {

        // (0) fetch observations
        ArrayList<Observation<Double>> arr_list_observation = new ArrayList<Observation<Double>>(getTimeSeries().getValues(t1, t2, inclusive).toCollection());

        // (1) convert collection to array
        double[] arr_observations = new double[arr_list_observation.size()];
        for (int i = 0; i < arr_list_observation.size(); i++) {
            arr_observations[i] = arr_list_observation.get(i).getValue();
        }

        // (2) compute DCT
        FastCosineTransformer fct = new FastCosineTransformer(DctNormalization.STANDARD_DCT_I);
        // The commons-math fast cosine transformer only accepts lengths one more than a power of
        // two, such as 5, 9 or 17, so the range must hold that many observations.
        double[] result = fct.transform(arr_observations, TransformType.FORWARD);

        // (3) assemble the results
        TSBuilder<Double> tsBuilder = Observations.newBuilder();

        // The result has as many entries as the input, so index i is also valid in
        // arr_list_observation.
        for (int i = 0; i < result.length; i++) {
            tsBuilder.add(new Observation<>(arr_list_observation.get(i).getTimeTick(), result[i]));
        }

        return tsBuilder.result();
    }
}
