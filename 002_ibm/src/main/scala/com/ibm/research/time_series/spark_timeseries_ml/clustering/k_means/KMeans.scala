/*
 * Trains k-means clustering models over the series of a TimeSeriesRDD by turning Scala functions
 * into the Java-side callback interfaces and handing the work to the Java KMeans trainer, whose
 * result is wrapped in a Scala model container. The constraint variant takes a distance between
 * single values, while the non-constraint variant takes a distance between whole observation
 * collections. Each train call first converts its parameters, then asks an InitialCentroidGetter
 * for seed centroids using a distance matching that variant, and only then starts training with
 * the iteration limit and minimum shift distance. Seeds are either computed from the data for a
 * requested count or supplied directly as reference collections.
 */
package com.ibm.research.time_series.spark_timeseries_ml
package clustering.k_means

import com.ibm.research.time_series.core.functions.BinaryMapFunction
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.ml.clustering.k_means.functions.{DistanceComputer, WeightedSumFunction}
import com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers.{ConstraintKMeansModel, NonConstraintKMeansModel}
import com.ibm.research.time_series.spark_timeseries_ml.clustering.k_means.java_api.{KMeansUtils, KMeans ⇒ JKMeans}

import scala.reflect.ClassTag

import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.transforms.scala_api.utils.Implicits._
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD
import com.ibm.research.time_series.transforms.reducers.similarity.dtw.algorithm.IObjectDistanceCalculator

object KMeans {

  import scala.collection.JavaConverters._

  /**
   * For seeding, two collections are compared by converting both to time series and taking their
   * manhattanDistance driven by the per-value distanceOp. The getter reads the original Scala
   * tsRDD, while training receives the Java wrapper of it.
   */
  def trainConstraint[V: ClassTag](tsRDD: TimeSeriesRDD[_, V], distanceOp: (V, V) ⇒ Double, weightedSumOp: (V, V, Double, Double) ⇒ V)
                       (initialCentroidGetter: InitialCentroidGetter[V], maxIterations: Int, minShiftDistance: Double): ConstraintKMeansModel[V] = {
    val (jTsRdd, jDistanceCalc, jWeightedSumOp) = paramsConstraintToJava(tsRDD, distanceOp, weightedSumOp)
    new ConstraintKMeansModel(JKMeans.trainConstraint(
      jTsRdd,
      jDistanceCalc,
      jWeightedSumOp,
      initialCentroidGetter.get(tsRDD, new DistanceComputer[V] {
        override def compute(x: ObservationCollection[V], y: ObservationCollection[V]): java.lang.Double =
          x.toTimeSeries.manhattanDistance(y.toTimeSeries)(distanceOp)
      }).toSeq.asJava,
      maxIterations,
      minShiftDistance
    ))
  }

  /**
   * Here distanceOp compares whole collections, so the same function serves both seeding and
   * training without change. Seeds are drawn from the Java wrapper converted back with
   * asTimeSeriesRDD.
   */
  def trainNonConstraint[V: ClassTag](tsRDD: TimeSeriesRDD[_, V], distanceOp: (ObservationCollection[V], ObservationCollection[V]) ⇒ Double, weightedSumOp: (V, V, Double, Double) ⇒ V)
                          (initialCentroidGetter: InitialCentroidGetter[V], maxIterations: Int, minShiftDistance: Double): NonConstraintKMeansModel[V] = {
    val (jTsRdd, jDistanceCalc, jWeightedSumOp) = paramsNonConstraintToJava(tsRDD, distanceOp, weightedSumOp)
    new NonConstraintKMeansModel(JKMeans.trainNonConstraint(
      jTsRdd,
      jDistanceCalc,
      jWeightedSumOp,
      initialCentroidGetter.get(jTsRdd.asTimeSeriesRDD, new DistanceComputer[V] {
        override def compute(x: ObservationCollection[V], y: ObservationCollection[V]): java.lang.Double =
          distanceOp(x, y)
      }).toSeq.asJava,
      maxIterations,
      minShiftDistance
    ))
  }

  /**
   * Each anonymous class only forwards its arguments to the matching Scala closure, so the Java
   * trainer calls back into user code unchanged.
   */
  private def paramsConstraintToJava[K: ClassTag, V: ClassTag](tsRDD: TimeSeriesRDD[K, V], distanceOp: (V, V) ⇒ Double, weightedSumOp: (V, V, Double, Double) ⇒ V): (JavaTimeSeriesRDD[_, V], IObjectDistanceCalculator[V], WeightedSumFunction[V]) =
    (
      new JavaTimeSeriesRDD(tsRDD),
      new IObjectDistanceCalculator[V] {
        def distance(o1: V, o2: V) = distanceOp(o1, o2)
      },
      new WeightedSumFunction[V] {
        def apply(t: V, t1: V, v: Double, v1: Double): V = weightedSumOp(t, t1, v, v1)
      }
    )

  /**
   * Matches the constraint converter, except that the distance takes two collections and its
   * result is boxed as java.lang.Double for the BinaryMapFunction interface.
   */
  private def paramsNonConstraintToJava[K: ClassTag, V: ClassTag](tsRDD: TimeSeriesRDD[K, V],
                                                                  distanceOp: (ObservationCollection[V], ObservationCollection[V]) ⇒ Double,
                                                                  weightedSumOp: (V, V, Double, Double) ⇒ V): (JavaTimeSeriesRDD[_, V], BinaryMapFunction[ObservationCollection[V], ObservationCollection[V], java.lang.Double], WeightedSumFunction[V]) =
    (
      new JavaTimeSeriesRDD[K, V](tsRDD),
      new BinaryMapFunction[ObservationCollection[V], ObservationCollection[V], java.lang.Double] {
        override def evaluate(x1: ObservationCollection[V], x2: ObservationCollection[V]): java.lang.Double =
          distanceOp(x1, x2)
      },
      new WeightedSumFunction[V] {
        def apply(t: V, t1: V, v: Double, v1: Double): V = weightedSumOp(t, t1, v, v1)
      }
    )

  /**
   * Casts the AnyRef tag to T's tag, so the tag treats T as an object reference whatever T really
   * is.
   */
  protected def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]
}

/**
 * Seeds numCentroids centroids with KMeansUtils.computeSeedCentroids, measuring with the distance
 * computer that the calling train method builds.
 */
case class ComputeCentroids[T](numCentroids: Int) extends InitialCentroidGetter[T] {

  import scala.collection.JavaConverters._

  // the value type is not known here, so an AnyRef tag stands in for it
  implicit val vtag: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]

  override def get(tsRDD: TimeSeriesRDD[_, T], distanceComputer: DistanceComputer[T]): Iterable[ObservationCollection[T]] =
    KMeansUtils.computeSeedCentroids(new JavaTimeSeriesRDD(tsRDD), distanceComputer, numCentroids).asScala
}

case class ReferenceCentroids[T](iterable: ObservationCollection[T]*) extends InitialCentroidGetter[T] {

  /**
   * Returns the given collections unchanged and ignores both the data and the distance computer,
   * so the seed count is exactly the number of collections passed.
   */
  override def get(tsRDD: TimeSeriesRDD[_, T], distanceComputer: DistanceComputer[T]): Iterable[ObservationCollection[T]] = iterable
}

object ReferenceCentroids extends Serializable {

  import scala.collection.JavaConverters._

  /**
   * Lets Java callers pass a java.util.List, which is converted to a Scala sequence and spread as
   * varargs.
   */
  def apply[T](listCentroids: java.util.List[ObservationCollection[T]]): ReferenceCentroids[T] =
    new ReferenceCentroids(listCentroids.asScala.toSeq:_*)
}

/**
 * Each train method calls get once, passing the data and a distance that fits its variant.
 */
trait InitialCentroidGetter[T] {

  def get(tsRDD: TimeSeriesRDD[_, T], distanceComputer: DistanceComputer[T]): Iterable[ObservationCollection[T]]
}
