package com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based

import com.ibm.research.time_series.core.functions
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.constraint.ConstraintFeatureBased
import com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.constraint.ConstraintFeatureBasedModel
import com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.non_constraint.{NonConstraintFeatureBased, NonConstraintFeatureBasedModel}
import org.apache.spark.mllib.clustering.{KMeans, KMeansModel}
import org.apache.spark.mllib.linalg.Vectors
import scala.collection.JavaConverters._
import scala.reflect.ClassTag

trait FeatureBased[K, V] extends Serializable {

  /** the distance between two series */
  protected def compute(ts1: ObservationCollection[V], ts2: ObservationCollection[V]): Double

  /**
   * Train
   *
   * @param tsRDD               Rdd of time series
   * @param referenceTimeSeries Landmarks time series
   * @param numClusters         Number of clusters
   * @param maxIterations       Max iterations
   * @return Model for new predictions
   */
  def performTrain(tsRDD: TimeSeriesRDD[K, V], referenceTimeSeries: Array[ObservationCollection[V]])(numClusters: Int, maxIterations: Int): KMeansModel = {

    // Each series becomes a vector of its distances to every landmark, in array order. For
    // example, 3 landmarks give a 3-element vector [d0, d1, d2]. Predictions must use the same
    // landmarks in the same order, or the coordinates no longer line up with the cluster centres.
    val rddSimilarities = tsRDD.rdd.map { series =>
      (series._1, Vectors.dense(referenceTimeSeries.map(kSeries => compute(series._2, kSeries))))
    }

    // Keys are dropped here, so training sees only the distance vectors. This RDD is not cached,
    // so Spark may recompute every distance on each pass.
    KMeans.train(rddSimilarities.map(_._2), numClusters, maxIterations)
  }
}

object FeatureBased extends Serializable {

  /**
   * Train from constraint distance measure over values.
   *
   * @param tsRDD               Rdd of time series
   * @param referenceTimeSeries Landmarks time series
   * @param distanceF           distance function over two values
   * @param numClusters         Number of clusters
   * @param maxIterations       Max iterations
   * @tparam K Time series key
   * @tparam V Type of value
   * @return Model for new predictions
   */
  def trainConstraint[K: ClassTag, V: ClassTag](tsRDD: TimeSeriesRDD[K, V], referenceTimeSeries: Array[ObservationCollection[V]], distanceF: (V, V) => Double)(numClusters: Int, maxIterations: Int): ConstraintFeatureBasedModel[K, V] = {
    new ConstraintFeatureBased[K, V](distanceF).train(tsRDD, referenceTimeSeries)(numClusters, maxIterations)
  }

  /**
   * Train from non-constraint distance measure over time series.
   *
   * @param tsRDD               Rdd of time series
   * @param referenceTimeSeries Landmarks time series
   * @param distanceF           distance function over two time series
   * @param numClusters         Number of clusters
   * @param maxIterations       Max iterations
   * @tparam K Time series key
   * @tparam V Type of value
   * @return Model for new predictions
   */
  def trainNonConstraint[K: ClassTag, V: ClassTag](tsRDD: TimeSeriesRDD[K, V], referenceTimeSeries: Array[ObservationCollection[V]], distanceF: (ObservationCollection[V], ObservationCollection[V]) => Double)(numClusters: Int, maxIterations: Int): NonConstraintFeatureBasedModel[K, V] = {
    new NonConstraintFeatureBased[K, V](distanceF).train(tsRDD, referenceTimeSeries)(numClusters, maxIterations)
  }

  //Entry point taking Java types
  def train[K, V](tsRDD: JavaTimeSeriesRDD[K, V], referenceTimeSeries: java.util.List[ObservationCollection[V]], distanceF: functions.BinaryMapFunction[V, V, java.lang.Double], numClusters: java.lang.Integer, maxIterations: java.lang.Integer): ConstraintFeatureBasedModel[K, V] = {
    val ktag = fakeClassTag[K]
    val vtag = fakeClassTag[V]
    // The boxed numClusters and maxIterations are unboxed implicitly, so a null from Java throws a
    // NullPointerException.
    trainConstraint(tsRDD.asTimeSeriesRDD, referenceTimeSeries.asScala.toArray, (v1: V, v2: V) => distanceF.evaluate(v1, v2).doubleValue())(numClusters, maxIterations)(ktag, vtag)
  }

  //Entry point taking Java types
  def train[K, V](tsRDD: JavaTimeSeriesRDD[K, V], referenceTimeSeries: java.util.List[ObservationCollection[V]], distanceF: functions.BinaryMapFunction[ObservationCollection[V], ObservationCollection[V], java.lang.Double])(numClusters: java.lang.Integer, maxIterations: java.lang.Integer): NonConstraintFeatureBasedModel[K, V] = {
    val ktag = fakeClassTag[K]
    val vtag = fakeClassTag[V]
    // The Java Double result is unboxed, so a null distance throws a NullPointerException.
    trainNonConstraint(tsRDD.asTimeSeriesRDD, referenceTimeSeries.asScala.toArray, (s1: ObservationCollection[V], s2: ObservationCollection[V]) => distanceF.evaluate(s1, s2).doubleValue())(numClusters, maxIterations)(ktag, vtag)
  }

  /**
   * Java callers cannot supply a ClassTag, so this returns the AnyRef tag cast to T. Any array
   * built from it holds Object elements, which matches the boxed values Java generics always pass.
   */
  protected def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]
}
