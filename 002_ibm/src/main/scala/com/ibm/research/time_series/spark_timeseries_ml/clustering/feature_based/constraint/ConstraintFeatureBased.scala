package com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.constraint

import com.ibm.research.time_series.core.utils.ObservationCollection
import scala.reflect.ClassTag
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.FeatureBased
import com.ibm.research.time_series.core.scala_api.utils.Implicits.TimeSeries._
import com.ibm.research.time_series.transforms.scala_api.reducers.SimilarityReducers.nonTimewarpedDtw

/**
  * Clustering based on a constraint based distance function
  * @param distanceF time series distance function
  */
@SerialVersionUID(767235328984353479L)
class ConstraintFeatureBased[K: ClassTag, V: ClassTag](distanceF: (V, V) => Double) extends FeatureBased[K, V] with Serializable {
  /**
    * Train the clustering model
    * @param tsRDD training set of time series
    * @param referenceTimeSeries the reference set used to handle time series clustering
    * @param numClusters the number of clusters
    * @param maxIterations number of maximum iterations to perform.
    * @return the trained clustering model
    */
  def train(tsRDD : TimeSeriesRDD[K, V], referenceTimeSeries: Array[ObservationCollection[V]])(numClusters: Int, maxIterations: Int) = {
    // The same reference array goes to the model so that scoring builds feature vectors of the
    // same length and order as training. A different array or order would give vectors that do not
    // match the KMeans centers.
    new ConstraintFeatureBasedModel[K, V](referenceTimeSeries, distanceF, performTrain(tsRDD, referenceTimeSeries)(numClusters, maxIterations))

  }

  override protected def compute(ts1: ObservationCollection[V], ts2: ObservationCollection[V]): Double = {
    val timeSeries1 = fromObservations(ts1)
    val timeSeries2 = fromObservations(ts2)
    // distanceF compares single values, and nonTimewarpedDtw lifts it to a score between two whole
    // series. The model's score repeats this reduction against each reference series.
    timeSeries1.reduce(timeSeries2, nonTimewarpedDtw(distanceF))
  }
}
