package com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.non_constraint

import com.ibm.research.time_series.core.utils.ObservationCollection
import scala.reflect.ClassTag
import org.apache.spark.mllib.clustering.KMeansModel
import org.apache.spark.mllib.linalg.Vectors

/**
  * Time series clustering model based on the non constraint based distance metric
  * @param referenceTimeSeries the reference set used to handle time series clustering
  * @param distanceF time series distance function
  * @param model the underlying clustering model
  */
@SerialVersionUID(-7751327158165043177L)
class NonConstraintFeatureBasedModel[K: ClassTag, V: ClassTag](referenceTimeSeries: Array[ObservationCollection[V]], distanceF: (ObservationCollection[V], ObservationCollection[V]) => Double, model: KMeansModel) extends Serializable {

  /**
    * Predict the cluster index of the provided time series
    * @param timeSeries the time series
    * @return the cluster index the time series belongs to
    */
  def score(timeSeries: ObservationCollection[V]) = {
    // The vector length equals the number of reference series. For example, 4 references give 4
    // distances in array order.
    val similarity = referenceTimeSeries.map(kSeries => distanceF(timeSeries, kSeries))
    // predict returns the nearest center's index, and the vector dimension must match the
    // centers'.
    model.predict(Vectors.dense(similarity))
  }
}
