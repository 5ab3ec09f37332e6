package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/** The area under the values over their ticks, by the trapezoid rule (0 for fewer than two). */
class Integral extends UnaryReducer<Double, Double> {
    private static final long serialVersionUID = -2446286016398001764L;

    @Override
    public Double reduceSegment(Segment<Double> segment) {
        double area = 0.0;
        Observation<Double> prev = null;
        for (Observation<Double> o : segment) {
            if (prev != null) {
                area += (o.getTimeTick() - prev.getTimeTick()) * (o.getValue() + prev.getValue()) / 2.0;
            }
            prev = o;
        }
        return area;
    }
}
