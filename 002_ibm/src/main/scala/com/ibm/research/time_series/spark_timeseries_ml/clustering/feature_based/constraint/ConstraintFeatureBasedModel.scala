package com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.constraint

import com.ibm.research.time_series.core.utils.ObservationCollection
import scala.reflect.ClassTag
import org.apache.spark.mllib.clustering.KMeansModel
import org.apache.spark.mllib.linalg.Vectors
import com.ibm.research.time_series.core.scala_api.utils.Implicits.TimeSeries._
import com.ibm.research.time_series.transforms.scala_api.reducers.SimilarityReducers.nonTimewarpedDtw

/**
  * Time series clustering model based on the constraint base distance metric
  * @param referenceTimeSeries the reference set used to handle time series clustering
  * @param distanceF time series distance function
  * @param model the underlying clustering model
  */
@SerialVersionUID(7616170827554997774L)
class ConstraintFeatureBasedModel[K: ClassTag, V: ClassTag](referenceTimeSeries: Array[ObservationCollection[V]], distanceF: (V, V) => Double, model: KMeansModel) extends Serializable {

  /**
    * Predict the cluster index of the provided time series
    * @param series the time series
    * @return the cluster index the time series belongs to
    */
  def score(series: ObservationCollection[V]) = {
    val seriesStart = series.first.getTimestamp
    val seriesEnd = series.last.getTimestamp

    val timeSeries = fromObservations(series)

    // One distance per reference series, in array order, so the vector has
    // referenceTimeSeries.length entries. For example, 3 references give [d0, d1, d2].
    val similarity = referenceTimeSeries.map(kSeries => {
      timeSeries.reduce(fromObservations(kSeries), nonTimewarpedDtw(distanceF))
    })
    // predict returns the index of the nearest trained center. The vector's dimension must equal
    // that of the centers, so the reference array must be the one used in train.
    model.predict(Vectors.dense(similarity))
  }
}
