package com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.non_constraint

import com.ibm.research.time_series.core.utils.ObservationCollection
import scala.reflect.ClassTag
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.FeatureBased

/**
  * Clustering based on a non constraint based distance function
  * @param distanceF time series distance function
  */
@SerialVersionUID(-7158314676860546013L)
class NonConstraintFeatureBased[K: ClassTag, V: ClassTag](distanceF: (ObservationCollection[V], ObservationCollection[V]) => Double) extends FeatureBased[K, V] with Serializable {

  /**
    * Train the clustering model
    * @param tsRDD training set of time series
    * @param referenceTimeSeries the reference set used to handle time series clustering
    * @param numClusters the number of clusters
    * @param maxIterations number of maximum iterations to perform.
    * @return the trained clustering model
    */
  def train(tsRDD : TimeSeriesRDD[K, V], referenceTimeSeries: Array[ObservationCollection[V]])(numClusters: Int, maxIterations: Int) = {
    // Keeping the reference array with the model lets score rebuild the training features.
    // Changing the array or its order would yield vectors the centers were not trained on.
    new NonConstraintFeatureBasedModel[K, V](referenceTimeSeries, distanceF, performTrain(tsRDD, referenceTimeSeries)(numClusters, maxIterations))
  }

  /**
   * Unlike the constraint variant, distanceF here already takes whole series, so it is applied
   * directly with no per-value reduction.
   */
  override protected def compute(ts1: ObservationCollection[V], ts2: ObservationCollection[V]): Double = distanceF(ts1, ts2)
}
