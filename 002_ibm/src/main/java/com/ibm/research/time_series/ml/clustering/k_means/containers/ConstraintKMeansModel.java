/*
 * Specialises the k-means model with a value-by-value distance. pointwiseDistance walks both
 * series together, computeDistance plugs it into the base class's scoring, and the distance
 * calculator is Java-serialised into the saved JSON. The Spark trainer uses the same static
 * distance, so a model trained there scores with the measure it was trained under.
 */
package com.ibm.research.time_series.ml.clustering.k_means.containers;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.transforms.reducers.similarity.dtw.algorithm.IObjectDistanceCalculator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;

/**
 * A k-means model whose series are compared value by value: the distance of two series is the sum
 * of the value distances of their observations paired in order.
 */
public class ConstraintKMeansModel<T> extends KMeansModel<T> {
    private static final long serialVersionUID = -1236563766432212385L;
    /**
     * Compares single values. It is written into the saved model, so it must be Serializable, or
     * save fails with a NotSerializableException.
     */
    private final IObjectDistanceCalculator<T> distanceCalculator;

    public ConstraintKMeansModel(IObjectDistanceCalculator<T> distanceCalculator,
                                 List<ObservationCollection<T>> centroids,
                                 List<Double> intraClusterDistancePerCentroid,
                                 List<Double> interClusterDistancePerCentroid,
                                 List<Double> silhouetteCoefficientsPerCentroid,
                                 List<Double> clusterDistributionsPerCentroid) {
        super(centroids, intraClusterDistancePerCentroid, interClusterDistancePerCentroid,
                silhouetteCoefficientsPerCentroid, clusterDistributionsPerCentroid);
        this.distanceCalculator = distanceCalculator;
    }

    /** the sum of value distances of observations paired in order */
    public static <T> double pointwiseDistance(IObjectDistanceCalculator<T> calculator, ObservationCollection<T> ts1, ObservationCollection<T> ts2) {
        double sum = 0.0;
        // Ticks are ignored, and pairing stops at the shorter series: with three and two
        // observations only two pairs are summed. An empty series gives 0.0.
        Iterator<Observation<T>> it = ts2.iterator();
        for (Observation<T> o : ts1) {
            if (!it.hasNext()) break;
            sum += calculator.distance(o.getValue(), it.next().getValue());
        }
        return sum;
    }

    @Override
    protected double computeDistance(ObservationCollection<T> ts1, ObservationCollection<T> ts2) {
        return pointwiseDistance(distanceCalculator, ts1, ts2);
    }

    @Override
    protected void writeCustomFieldsToJSON(JsonGenerator jsonGen) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the object stream before toByteArray, so all its buffered
        // bytes are in the array. writeBinaryField then stores them base64-encoded under
        // distance-op.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(distanceCalculator);
        }
        jsonGen.writeBinaryField("distance-op", bytes.toByteArray());
    }
}
