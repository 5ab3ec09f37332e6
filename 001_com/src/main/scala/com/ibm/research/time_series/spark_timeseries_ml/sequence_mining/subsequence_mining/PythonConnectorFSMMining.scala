/*
 * Turns each value of a series coming from Python into an item set and mines frequent subsequences
 * from the converted series. A String becomes a one-item set, a record becomes one "key=value"
 * item per key, and a list keeps its elements as items. The converted series, with the support
 * threshold, maximum pattern length and matcher, goes to FrequentSequenceMining.train.
 */
package com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.subsequence_mining

import com.ibm.research.time_series.core.exceptions.TSRuntimeException
import com.ibm.research.time_series.core.scala_api.TSFunctionUtils
import com.ibm.research.time_series.core.utils.PythonRecord
import com.ibm.research.time_series.ml.scala_api.Implicits._
import com.ibm.research.time_series.ml.sequence_mining.containers.FrequentSubSequenceModel
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatcher
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

object PythonConnectorFSMMining {

  // type information is not available from the Python side, so an AnyRef tag stands in for any type
  private def fakeClassTag[T]: ClassTag[T] = scala.reflect.classTag[AnyRef].asInstanceOf[ClassTag[T]]

  def train[K, ITEM](tsRDD: JavaTimeSeriesRDD[K, ITEM],
                     minSupport: Double,
                     maxPatternLength: java.lang.Integer,
                     matcher: SequenceMatcher[String]): FrequentSubSequenceModel[String] = {
    // Both tags are AnyRef tags cast to the requested types, placed in implicit scope for the
    // Scala-side calls below.
    implicit val kTag: ClassTag[K] = fakeClassTag[K]
    implicit val vTag: ClassTag[ITEM] = fakeClassTag[ITEM]
    // each Python value (a String, a record or a list) becomes an item set
    val isTsRDD = tsRDD.mapSeriesValue(TSFunctionUtils.uMapFunction((x: ITEM) => x match {
      case s: String =>
        Seq(s).itemSet
      case pyRec: PythonRecord =>
        // A key "a" holding 1 yields the item "a=1".
        pyRec.keys().asScala.map(k => s"$k=${pyRec.get(k)}").toSeq.itemSet
      // The list's element type is erased at runtime, so any java.util.List matches here and its
      // elements are used as Strings.
      case l: java.util.List[String] =>
        l.asScala.toSeq.itemSet
      // Any other value, such as a number, makes the mapping throw.
      case _ =>
        throw new TSRuntimeException("Must be String, Record or List")
    }))

    FrequentSequenceMining.train(isTsRDD, minSupport, maxPatternLength, matcher)
  }
}
