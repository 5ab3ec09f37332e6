/*
 * Singleton DistanceCalculator whose point-to-point distance is the haversine distance in radians
 * from SpheroidalMetric. Inherited overloads call distance(point, point) virtually, so on this
 * instance they reach this override. It keeps its own static instance, separate from the base
 * class's.
 */
package com.ibm.research.st.algorithms.topology.eg.calculator;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.metrics.sg.SpheroidalMetric;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;

public class AcceleratedDistanceCalculator extends DistanceCalculator {
    private static AcceleratedDistanceCalculator instance = null;

    protected AcceleratedDistanceCalculator() {
    }

    public static synchronized AcceleratedDistanceCalculator getInstance() {
        if (null == instance) {
            instance = new AcceleratedDistanceCalculator();
        }
        return instance;
    }

    @Override
    public double distance(IPointEG start, IPointEG end) throws STException {
        return SpheroidalMetric.getInstance().distanceHaversineInRadians(start, end);
    }

}
