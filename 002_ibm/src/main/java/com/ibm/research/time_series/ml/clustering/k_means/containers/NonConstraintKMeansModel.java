/*
 * A k-means model whose distance between two series comes from a function supplied by the caller,
 * with a load method that rebuilds such a model from JSON. The base class holds the centroids and
 * the per-centroid statistics. This class adds only the distance function. writeCustomFieldsToJSON
 * stores that function as Java-serialized bytes under "distance-op". load reads the four statistic
 * arrays, decodes and deserializes the function, reads the centroids through
 * KMeansModel.loadCentroids and then calls the constructor.
 */
package com.ibm.research.time_series.ml.clustering.k_means.containers;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

public class NonConstraintKMeansModel<T> extends KMeansModel<T> implements Serializable {

	/**
	 * The function must be serializable, because writeCustomFieldsToJSON passes it to
	 * ObjectOutputStream.writeObject, which throws NotSerializableException otherwise.
	 */
	private final BinaryMapFunction<ObservationCollection<T>, ObservationCollection<T>, Double> distanceOp;

	public NonConstraintKMeansModel(
			final BinaryMapFunction<ObservationCollection<T>, ObservationCollection<T>, Double> distanceOp,
			final List<ObservationCollection<T>> centroids,
			final List<Double> intraClusterDistancePerCentroid,
			final List<Double> interClusterDistancePerCentroid,
			final List<Double> silhouetteCoefficientsPerCentroid,
			final List<Double> clusterDistributionsPerCentroid) {
		super(centroids, intraClusterDistancePerCentroid, interClusterDistancePerCentroid,
				silhouetteCoefficientsPerCentroid, clusterDistributionsPerCentroid);
		this.distanceOp = distanceOp;
	}

	@Override
	protected double computeDistance(ObservationCollection<T> ts1, ObservationCollection<T> ts2) {
		// Every distance the model computes goes through this function. Its Double result is
		// unboxed, so a null return throws a NullPointerException.
		return distanceOp.evaluate(ts1, ts2);
	}

	public static <T> NonConstraintKMeansModel<T> load(final InputStream inputStream) {
		
		String jsonString = null;

		try {

			// The whole stream is read as UTF-8 text before any parsing starts.
			jsonString = IOUtils.toString(inputStream, "UTF-8");

			JSONObject jsonObject = new JSONObject(jsonString);
						
			// 1. 'intra-cluster-distance-per-centroid'

			List<Double> intraClusterDistancePerCentroid = new ArrayList<Double>();

			// Each array is copied in index order, so position i in every list refers to the same
			// centroid. A missing key makes getJSONArray throw.
			JSONArray jsonIntraDistancePerCluster = jsonObject.getJSONArray("intra-cluster-distance-per-centroid");

			for (int i = 0; i < jsonIntraDistancePerCluster.length(); i++)
				intraClusterDistancePerCentroid.add(jsonIntraDistancePerCluster.getDouble(i));

			// 2. 'inter-cluster-distance-per-centroid'

			List<Double> interClusterDistancePerCentroid = new ArrayList<Double>();

			JSONArray jsonInterDistancePerCluster = jsonObject.getJSONArray("inter-cluster-distance-per-centroid");

			for (int i = 0; i < jsonInterDistancePerCluster.length(); i++)
				interClusterDistancePerCentroid.add(jsonInterDistancePerCluster.getDouble(i));

			// 3. 'silhouette-coefficients-per-centroid'

			List<Double> silhouetteCoefficientsPerCentroid = new ArrayList<Double>();

			JSONArray jsonSilhouetteCoefficientsPerCluster = jsonObject
					.getJSONArray("silhouette-coefficients-per-centroid");

			for (int i = 0; i < jsonSilhouetteCoefficientsPerCluster.length(); i++)
				silhouetteCoefficientsPerCentroid.add(jsonSilhouetteCoefficientsPerCluster.getDouble(i));

			// 4. 'cluster-distributions-per-centroid'

			List<Double> clusterDistributionsPerCentroid = new ArrayList<Double>();

			JSONArray jsonClusterDistributionsPerCentroid = jsonObject
					.getJSONArray("cluster-distributions-per-centroid");

			for (int i = 0; i < jsonClusterDistributionsPerCentroid.length(); i++)
				clusterDistributionsPerCentroid.add(jsonClusterDistributionsPerCentroid.getDouble(i));

			// 5. 'distance-op'

			byte[] bArrayDistanceOp = Base64.getDecoder()
					.decode(jsonObject.getString("distance-op").getBytes("UTF-8"));

			// The string was decoded from base64, which matches the encoding that writeBinaryField
			// produces when the model is saved.
			ByteArrayInputStream baStreamDistanceOp = new ByteArrayInputStream(bArrayDistanceOp);
			ObjectInputStream oStreamDistanceOp = new ModelInputStream(baStreamDistanceOp);

			// The generic types can't be checked at run time, so a function built for other
			// element types only fails later, when it is called.
			BinaryMapFunction<ObservationCollection<T>, ObservationCollection<T>, Double> loadedDistanceOp = 
					(BinaryMapFunction<ObservationCollection<T>, ObservationCollection<T>, Double>) oStreamDistanceOp.readObject();

			// 6. 'centroids'

			List<ObservationCollection<T>> loadedCentroids = KMeansModel.<T>loadCentroids(jsonObject);

			// The arguments follow the constructor's order: function first, then centroids, then
			// the four statistic lists.
			return new NonConstraintKMeansModel<T>(loadedDistanceOp, loadedCentroids, intraClusterDistancePerCentroid, interClusterDistancePerCentroid,
					silhouetteCoefficientsPerCentroid, clusterDistributionsPerCentroid);

		}

		catch (final IOException | ClassNotFoundException e) {
			// I/O errors and missing classes are wrapped in an unchecked exception, so callers of
			// load handle no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void writeCustomFieldsToJSON(JsonGenerator jsonGen) throws IOException {
		
		// The function is serialized into memory first, because the JSON generator needs the
		// complete byte array.
		ByteArrayOutputStream baStreamDistanceOp = new ByteArrayOutputStream();
		ObjectOutputStream ooStreamDistanceOp = new ObjectOutputStream(baStreamDistanceOp);
		ooStreamDistanceOp.writeObject(this.distanceOp);
		// Closing the stream flushes its buffered bytes, so toByteArray returns the full
		// serialized form.
		ooStreamDistanceOp.close();

		ooStreamDistanceOp.close();
		
		// writeBinaryField encodes the bytes as a base64 string, which load decodes again.
		jsonGen.writeBinaryField("distance-op", baStreamDistanceOp.toByteArray());

	}

}
