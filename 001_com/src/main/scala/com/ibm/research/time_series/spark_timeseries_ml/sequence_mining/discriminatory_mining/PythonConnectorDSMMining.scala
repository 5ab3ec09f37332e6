/*
 * Trains a discriminatory sub-sequence model that contrasts two keyed series sets, after turning
 * every observation value into an item set of strings. A value can be a single String, a
 * PythonRecord, or a Java list of strings. Both RDDs go through the same conversion before being
 * passed to DiscriminatorySequenceMining.train.
 */
package com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.discriminatory_mining

import java.util

import scala.collection.JavaConverters._
import scala.reflect.ClassTag
import com.ibm.research.time_series.core.exceptions.TSRuntimeException
import com.ibm.research.time_series.core.utils.PythonRecord
import com.ibm.research.time_series.ml.scala_api.Implicits
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceModel
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatcher
import com.ibm.research.time_series.core.scala_api.TSFunctionUtils._

private object PythonConnectorDSMMining {

  // placeholder ClassTag for type parameters that are erased at runtime
  private def fakeClassTag[T] : ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]

  def train[K,ITEM](tsRDDLeft : JavaTimeSeriesRDD[K, ITEM]
                    ,tsRDDRight : JavaTimeSeriesRDD[K, ITEM]
                       , minSupport : Double
                       , maxPatternLength : Integer
                       , matcher : SequenceMatcher[String]
                       ,metadata : String
                       ,disablePeaks : Boolean
                      ) : DiscriminatorySubSequenceModel[String] = {
    // The placeholder tags are placed in implicit scope for the generic calls below.
    implicit val fake_k : ClassTag[K] = fakeClassTag[K]
    implicit val fake_string : ClassTag[String] = fakeClassTag[String]

    // A String "a" becomes the item set {a}. A record with key color and value red becomes
    // {color=red}, with one "key=value" item per key. A list becomes one item per element.
    val isTsRDDLeft =  tsRDDLeft.mapSeriesValue(uMapFunction({
      case x : String =>  Implicits.seqToItemSet(Seq(x)).itemSet()
      case x : PythonRecord =>  Implicits.seqToItemSet(x.keys().asScala.map(k => k + "=" + x.get(k)).toSeq).itemSet()
      // Because of erasure, this case matches any java.util.List; the element types are not
      // checked here.
      case x : util.List[String @unchecked] =>  Implicits.seqToItemSet(x.asScala.toSeq).itemSet()
      case _ => throw new TSRuntimeException("Must be String, Record or List")
    }))
    // The right-hand series get the same conversion as the left, so the items on both sides are
    // comparable strings.
    val isTsRDDRight =  tsRDDRight.mapSeriesValue(uMapFunction({
      case x : String =>  Implicits.seqToItemSet(Seq(x)).itemSet()
      case x : PythonRecord =>  Implicits.seqToItemSet(x.keys().asScala.map(k => k + "=" + x.get(k)).toSeq).itemSet()
      case x : util.List[String @unchecked] =>  Implicits.seqToItemSet(x.asScala.toSeq).itemSet()
      case _ => throw new TSRuntimeException("Must be String, Record or List")
    }))

    DiscriminatorySequenceMining.train[K,String](isTsRDDLeft,isTsRDDRight,minSupport,maxPatternLength,matcher,metadata,disablePeaks)
  }
}
