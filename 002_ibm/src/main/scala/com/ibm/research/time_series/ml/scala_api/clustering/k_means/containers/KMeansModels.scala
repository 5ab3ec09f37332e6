package com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers

import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.ml.clustering.k_means.containers.{ConstraintKMeansModel => JConstraintKMeansModel, NonConstraintKMeansModel => JNonConstraintKMeansModel}

/** Scala view of a trained value-by-value k-means model: score gives the nearest centroid's index. */
class ConstraintKMeansModel[V](val javaModel: JConstraintKMeansModel[V]) extends Serializable {
  def score(series: ObservationCollection[V]): Int = javaModel.score(series)

  override def toString: String = javaModel.toString
}

/** Scala view of a trained whole-series k-means model: score gives the nearest centroid's index. */
class NonConstraintKMeansModel[V](val javaModel: JNonConstraintKMeansModel[V]) extends Serializable {
  def score(series: ObservationCollection[V]): Int = javaModel.score(series)

  override def toString: String = javaModel.toString
}
