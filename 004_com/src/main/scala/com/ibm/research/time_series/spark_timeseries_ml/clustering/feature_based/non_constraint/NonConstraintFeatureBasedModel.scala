/*
 * Scores a series by its distances to each reference series, then asks the trained KMeansModel for
 * the nearest cluster.
 */
package com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.non_constraint

import scala.reflect.ClassTag

import org.apache.spark.mllib.clustering.KMeansModel
import org.apache.spark.mllib.linalg.Vectors

import com.ibm.research.time_series.core.utils.ObservationCollection

@SerialVersionUID(-7751327158165043177L)
class NonConstraintFeatureBasedModel[K : ClassTag, V : ClassTag](
        referenceTimeSeries: Array[ObservationCollection[V]], 
        distanceF: (ObservationCollection[V], ObservationCollection[V]) => Double,
        model: KMeansModel) extends Serializable {
    def score(timeSeries: ObservationCollection[V]): Int = {
        // TODO: If the similarity matrix is symmetric, optimize the routine
        val similarity = referenceTimeSeries.map(kSeries => distanceF(timeSeries, kSeries))
        model.predict(Vectors.dense(similarity))
    }
}
