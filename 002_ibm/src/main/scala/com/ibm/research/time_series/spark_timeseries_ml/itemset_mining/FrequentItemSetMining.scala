package com.ibm.research.time_series.spark_timeseries_ml.itemset_mining

import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import org.apache.spark.mllib.fpm.FPGrowth

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Frequent item sets of series of items: MLlib FP-growth finds the item sets that occur in at least
 * minSupport of the series (each series' distinct items are one transaction); each is kept when the
 * matcher finds it in at least minSupport of the series, with the number of series it matches, most
 * matched first.
 */
object FrequentItemSetMining {

  def train[K: ClassTag, T: ClassTag](tsRDD: TimeSeriesRDD[K, T],
                                      minSupport: Double,
                                      matcher: (ItemSet[T], ObservationCollection[T]) => Option[ObservationCollection[T]]): Seq[(ItemSet[T], Long)] = {
    val series = tsRDD.rdd.map(_._2).cache()
    val total = series.count()
    val transactions = series.map(_.asScala.map(_.getValue).toArray.distinct)
    val candidates = new FPGrowth().setMinSupport(minSupport).run(transactions).freqItemsets
      .map(f => new ItemSet[T](f.items.toSeq.asJava)).collect()
    val counts = series.flatMap(s => candidates.filter(c => matcher(c, s).isDefined).map(c => (c, 1L)))
      .reduceByKey(_ + _).collect()
    series.unpersist()
    counts.filter(_._2 >= minSupport * total).sortBy(-_._2).toSeq
  }
}
