/*
 * Variant of feature-based clustering whose distance function compares whole observation
 * collections rather than single values, so no reducer or TimeSeries wrapping is involved. train
 * hands the reference array to the inherited performTrain and keeps it, with distanceF, in the
 * returned model so scoring measures series the same way.
 */
package com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.non_constraint

import scala.reflect.ClassTag

import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.FeatureBased

@SerialVersionUID(-7158314676860546013L)
class NonConstraintFeatureBased[K : ClassTag, V : ClassTag](
        distanceF: (ObservationCollection[V], ObservationCollection[V]) => Double) 
    extends FeatureBased[K, V] with Serializable {    
        
    def train(tsRDD: TimeSeriesRDD[K, V], referenceTimeSeries: Array[ObservationCollection[V]])
        (numClusters: Int, maxIterations: Int): NonConstraintFeatureBasedModel[K, V] = {
        new NonConstraintFeatureBasedModel[K, V](referenceTimeSeries, distanceF, 
            performTrain(tsRDD, referenceTimeSeries)(numClusters, maxIterations))
    }
    
    /**
     * Delegates straight to the caller's distance, so its cost and symmetry are whatever that
     * function gives.
     */
    override protected def compute(ts1: ObservationCollection[V], ts2: ObservationCollection[V]): Double = {
        distanceF(ts1, ts2)
    }
}
