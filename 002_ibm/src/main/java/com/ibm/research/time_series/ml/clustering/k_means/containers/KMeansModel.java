/*
 * Holds a trained k-means model and handles its scoring and persistence. score and the static
 * nearest pick a centroid with the distance a subclass supplies. save writes the model as one JSON
 * object through Jackson and lets the subclass append its own fields. loadCentroids, with
 * ModelInputStream, reads the centroids field back while restricting which classes may be
 * deserialised.
 */
package com.ibm.research.time_series.ml.clustering.k_means.containers;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.util.DefaultPrettyPrinter;
import org.json.JSONObject;

/**
 * A trained k-means model of series: its centroids with per-centroid statistics. A series scores
 * as the index of the nearest centroid under the subclass's distance. save writes one JSON object
 * with the statistics lists, the centroids (one Java-serialised, base64 field) and the subclass's
 * own fields.
 */
public abstract class KMeansModel<T> implements Serializable {
    private static final long serialVersionUID = 3850270787829393146L;
    /**
     * Entry i of each statistics list below describes centroids.get(i). The constructor stores all
     * lists as given, without copying.
     */
    public final List<ObservationCollection<T>> centroids;
    public final List<Double> intraClusterDistancePerCentroid;
    public final List<Double> interClusterDistancePerCentroid;
    public final List<Double> silhouetteCoefficientsPerCentroid;
    public final List<Double> clusterDistributionsPerCentroid;

    public KMeansModel(List<ObservationCollection<T>> centroids,
                       List<Double> intraClusterDistancePerCentroid,
                       List<Double> interClusterDistancePerCentroid,
                       List<Double> silhouetteCoefficientsPerCentroid,
                       List<Double> clusterDistributionsPerCentroid) {
        this.centroids = centroids;
        this.intraClusterDistancePerCentroid = intraClusterDistancePerCentroid;
        this.interClusterDistancePerCentroid = interClusterDistancePerCentroid;
        this.silhouetteCoefficientsPerCentroid = silhouetteCoefficientsPerCentroid;
        this.clusterDistributionsPerCentroid = clusterDistributionsPerCentroid;
    }

    /**
     * This is the only measure score uses; the subclass decides how series of different lengths or
     * ticks are compared.
     */
    protected abstract double computeDistance(ObservationCollection<T> ts1, ObservationCollection<T> ts2);

    /**
     * Called while the top-level JSON object is still open, after the centroids field, so an
     * implementation must write complete name-value fields.
     */
    protected abstract void writeCustomFieldsToJSON(JsonGenerator jsonGen) throws IOException;

    /** @return the index of the centroid nearest to the series (the first of equally near ones) */
    public int score(ObservationCollection<T> series) {
        // With no centroids, nearest returns -1.
        return nearest(series, centroids, this::computeDistance);
    }

    /** @return the index of the centroid nearest to the series under the distance (the first of equally near ones) */
    public static <T> int nearest(ObservationCollection<T> series, List<ObservationCollection<T>> centroids,
                                  BinaryMapFunction<ObservationCollection<T>, ObservationCollection<T>, Double> distance) {
        // best == -1 lets the first centroid win even when its distance is infinite or NaN. After
        // that, only a strictly smaller distance replaces it, so ties keep the lower index.
        // Example: distances 3, 1, 1 give index 1.
        int best = -1;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (int i = 0; i < centroids.size(); i++) {
            double d = distance.evaluate(series, centroids.get(i));
            if (best == -1 || d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best;
    }

    public void save(OutputStream outputStream) throws IOException {
        JsonGenerator jsonGen = new JsonFactory().createJsonGenerator(outputStream, JsonEncoding.UTF8);
        jsonGen.setPrettyPrinter(new DefaultPrettyPrinter());
        jsonGen.writeStartObject();
        writeList(jsonGen, "intra-cluster-distance-per-centroid", intraClusterDistancePerCentroid);
        writeList(jsonGen, "inter-cluster-distance-per-centroid", interClusterDistancePerCentroid);
        writeList(jsonGen, "silhouette-coefficients-per-centroid", silhouetteCoefficientsPerCentroid);
        writeList(jsonGen, "cluster-distributions-per-centroid", clusterDistributionsPerCentroid);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Copied into an ArrayList so the stream records java.util.ArrayList whatever list
            // type centroids has, a class that ModelInputStream accepts. The stream is closed
            // before toByteArray so no bytes stay buffered.
            out.writeObject(new ArrayList<>(centroids));
        }
        // Jackson writes binary fields as base64 text, which is what loadCentroids decodes.
        jsonGen.writeBinaryField("centroids", bytes.toByteArray());
        writeCustomFieldsToJSON(jsonGen);
        jsonGen.writeEndObject();
        // Closing the generator flushes the pretty-printed JSON to outputStream.
        jsonGen.close();
    }

    private static void writeList(JsonGenerator jsonGen, String name, List<Double> values) throws IOException {
        jsonGen.writeFieldName(name);
        jsonGen.writeStartArray();
        for (Double v : values) {
            jsonGen.writeNumber(v);
        }
        jsonGen.writeEndArray();
    }

    @SuppressWarnings("unchecked")
    protected static <T> List<ObservationCollection<T>> loadCentroids(JSONObject jsonObject) throws IOException, ClassNotFoundException {
        // Decodes the base64 string written by save back into the Java serialisation bytes.
        byte[] bytes = Base64.getDecoder().decode(jsonObject.getString("centroids"));
        try (ObjectInputStream in = new ModelInputStream(new ByteArrayInputStream(bytes))) {
            // The cast is unchecked: element types are not verified here, so a mismatch shows up
            // only when a centroid is used.
            return (List<ObservationCollection<T>>) in.readObject();
        }
    }

    /** Reads a serialised field of a saved model, refusing classes outside the time-series, Scala and core Java (lang, util, time) packages. */
    protected static class ModelInputStream extends ObjectInputStream {
        public ModelInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!desc.getName().replaceFirst("^\\[+L", "").matches("\\[+[ZBCSIJFD]|(com\\.ibm\\.research\\.time_series|scala|java\\.lang|java\\.util|java\\.time)\\..+")) {
                throw new InvalidClassException(desc.getName(), "not allowed in a k-means model");
            }
            return super.resolveClass(desc);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(centroids=" + centroids
                + ", intra-cluster-distance-per-centroid=" + intraClusterDistancePerCentroid
                + ", inter-cluster-distance-per-centroid=" + interClusterDistancePerCentroid
                + ", silhouette-coefficients-per-centroid=" + silhouetteCoefficientsPerCentroid
                + ", cluster-distributions-per-centroid=" + clusterDistributionsPerCentroid + ")";
    }
}
