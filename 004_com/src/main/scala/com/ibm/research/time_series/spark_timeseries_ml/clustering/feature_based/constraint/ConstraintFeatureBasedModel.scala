/*
 * Assigns a single series to a cluster, computing its distance to every reference series exactly
 * as training did and feeding that vector to the trained KMeansModel.
 */
package com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.constraint

import scala.reflect.ClassTag

import org.apache.spark.mllib.clustering.KMeansModel
import org.apache.spark.mllib.linalg.Vectors

import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.transforms.scala_api.reducers.DistanceReducers
import com.ibm.research.time_series.core.scala_api.utils.Implicits._

@SerialVersionUID(7616170827554997774L)
class ConstraintFeatureBasedModel[K : ClassTag, V : ClassTag](referenceTimeSeries: Array[ObservationCollection[V]], 
                                                              distanceF: (V, V) => Double, model: KMeansModel) 
        extends Serializable {
    def score(series: ObservationCollection[V]): Int = {
        val startTime = series.first.getTimeTick
        val endTime = series.last.getTimeTick
        // TODO: If the similarity matrix is symmetric, optimize the routine
        val timeSeries = TimeSeries.fromObservations(series)
        // One entry per reference series, in array order, so the array must be the one the model
        // was trained against; for example, distances (0.5, 2.0, 1.2) form a 3-dimensional point.
        val similarity = referenceTimeSeries.map(kSeries => timeSeries.reduce(
            TimeSeries.fromObservations(kSeries), DistanceReducers.nonTimewarpedDtw(distanceF)))
        // Returns the index of the center nearest that point.
        model.predict(Vectors.dense(similarity))
    }
}
