/*
 * Registers eight Spark SQL functions that each return a matcher object wrapping a
 * pattern-versus-sequence matching function, and can later drop them again. Five build sequence
 * matchers and three build item-set matchers, all typed on String items and Int keys. Call
 * register before SQL uses these names, and call unregister only after register.
 */
package org.apache.spark.sql.types

import com.ibm.research.time_series.spark_timeseries_sql.types._
import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.ml.sequence_mining.containers.MatcherThreshold.{MS, PM, PS}
import org.apache.spark.sql.SparkSession
import com.ibm.research.time_series.ml.scala_api.sequence_mining.functions.{SequenceMatchers => gm}
import com.ibm.research.time_series.ml.scala_api.itemset_mining.functions.{ItemSetMatchers => im}

object MatcherFunctions {
  def register(spark: SparkSession): Unit = {
    // This function takes no SQL arguments. When the matcher finds a match, each value in the
    // result is cut down to its element at index 0.
    spark.udf.register("TS_MATCHER_SEQ", () =>
      SequenceMatcherType {(pattern, sequence) =>
        gm.seq[String, Int].apply(pattern, sequence).map(x => x.mapValues(_.get(0)))})
    // Each SQL call builds a fresh matcher from the threshold it is given.
    spark.udf.register("TS_MATCHER_SUBLIST", (threshold: Double) => {
      SequenceMatcherType {(pattern, sequence) =>
        gm.sublist[String, Int](threshold).apply(pattern, sequence).map(x => x.mapValues(_.get(0)))
      }
    })
    // The three SUBSEQ functions differ only in the PS, PM or MS constant passed with the
    // threshold.
    spark.udf.register("TS_MATCHER_SUBSEQ_PS", (threshold: Double) =>
        SequenceMatcherType {(pattern, sequence) =>
          gm.subseq[String, Int](threshold, PS).apply(pattern, sequence).map(x => x.mapValues(_.get(0)))})
    spark.udf.register("TS_MATCHER_SUBSEQ_PM", (threshold: Double) =>
        SequenceMatcherType {(pattern, sequence) =>
          gm.subseq[String, Int](threshold, PM).apply(pattern, sequence).map(x => x.mapValues(_.get(0)))})
    spark.udf.register("TS_MATCHER_SUBSEQ_MS", (threshold: Double) =>
        SequenceMatcherType {(pattern, sequence) =>
          gm.subseq[String, Int](threshold, MS).apply(pattern, sequence).map(x => x.mapValues(_.get(0)))})
    // Unlike the sequence functions, the item-set functions return the matcher's result unchanged.
    spark.udf.register("TS_MATCHER_SUBSET_PS", (threshold: Double) =>
      ItemSetMatcherType {(pattern, sequence) => im.subset[String, Int](threshold, PS).apply(pattern, sequence)})
    spark.udf.register("TS_MATCHER_SUBSET_PM", (threshold: Double) =>
      ItemSetMatcherType {(pattern, sequence) => im.subset[String, Int](threshold, PM).apply(pattern, sequence)})
    spark.udf.register("TS_MATCHER_SUBSET_MS", (threshold: Double) =>
      ItemSetMatcherType {(pattern, sequence) => im.subset[String, Int](threshold, MS).apply(pattern, sequence)})
  }

  def unregister(spark: SparkSession): Unit = {
    // These names must match those in register. The drop statements have no IF EXISTS, so a
    // missing name throws, and the foreach then stops before dropping the names after it.
    Array(
      "TS_MATCHER_SEQ",
      "TS_MATCHER_SUBLIST",
      "TS_MATCHER_SUBSEQ_PS",
      "TS_MATCHER_SUBSEQ_PM",
      "TS_MATCHER_SUBSEQ_MS",
      "TS_MATCHER_SUBSET_PS",
      "TS_MATCHER_SUBSET_PM",
      "TS_MATCHER_SUBSET_MS").foreach(f => spark.sql(s"drop temporary function $f"))
  }
}
