/*
 * Clusters time series on Spark by describing each series through its distances to a fixed array
 * of reference series, where the distance is the nonTimewarpedDtw reducer built from a per-value
 * distance function. train passes both inputs to the inherited performTrain, which yields the
 * KMeansModel, then bundles that model with the same reference array and distance function so
 * scoring can rebuild identical features.
 */
package com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.constraint

import scala.reflect.ClassTag

import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.FeatureBased
import com.ibm.research.time_series.transforms.scala_api.reducers.DistanceReducers
import com.ibm.research.time_series.core.scala_api.utils.Implicits._

@SerialVersionUID(767235328984353479L)
class ConstraintFeatureBased[K : ClassTag, V : ClassTag](distanceF: (V, V) => Double) extends FeatureBased[K, V] with Serializable {    
    def train(tsRDD: TimeSeriesRDD[K, V], referenceTimeSeries: Array[ObservationCollection[V]])
        (numClusters: Int, maxIterations: Int): ConstraintFeatureBasedModel[K, V] = {
        new ConstraintFeatureBasedModel[K, V](referenceTimeSeries, distanceF, 
            performTrain(tsRDD, referenceTimeSeries)(numClusters, maxIterations))
    }
    
    /**
     * Supplies the series-to-series distance hook declared by FeatureBased; both collections are
     * first wrapped as TimeSeries so the reducer can pair them.
     */
    override protected def compute(ts1: ObservationCollection[V], ts2: ObservationCollection[V]): Double = {
        val timeSeries1 = TimeSeries.fromObservations(ts1)
        val timeSeries2 = TimeSeries.fromObservations(ts2)
        timeSeries1.reduce(timeSeries2, DistanceReducers.nonTimewarpedDtw(distanceF))
    }
}
