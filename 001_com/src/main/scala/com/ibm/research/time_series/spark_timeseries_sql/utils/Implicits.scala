/*
 * Gives any DataFrame a toTimeSeriesDataFrame method that turns rows of key, timestamp and value
 * into one row per key holding a whole time series. TimeSeriesRDD.fromDataFrame does the grouping,
 * and a sampled value then chooses which AnyTimeSeries wrapper each group's ObservationCollection
 * becomes. A sampled key chooses the SQL type of the key column. The result pairs these rows with
 * a two-column, non-nullable schema.
 */
package com.ibm.research.time_series.spark_timeseries_sql.utils

/**
  * Defines implicit classes that augments Spark DataFrames with TimeSeries reading capabilities
  */

import java.lang.Number

import com.ibm.research.time_series.core.scala_api.utils.{Implicits => PrimitveImplicits}
import com.ibm.research.time_series.core.utils.{ObservationCollection, TRS}
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_sql.types._

import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.types._
import scala.collection.mutable.WrappedArray

object Implicits {

  import PrimitveImplicits._

  /**
   * K and V need ClassTags because fromDataFrame is called with them, and K must be Comparable.
   */
  implicit class TSDataFrameFunctions[K <: java.lang.Comparable[K] : scala.reflect.ClassTag, V: scala.reflect.ClassTag](df: DataFrame) {
    /**
     * trs defaults to null and goes unchanged to every toTimeSeries call. If the value or key
     * column has no non-null entry, head() throws.
     */
    def toTimeSeriesDataFrame(keyCol: String, tsCol: String, valCol: String, trs: TRS = null): DataFrame = {
      val tsRDD = TimeSeriesRDD.fromDataFrame[K, V](df, keyCol, tsCol, valCol)

      // the first non-null value decides which time series type is built
      val sample = df.filter(r => r.getAs[V](valCol) != null).head().getAs[V](valCol);
      // Case order matters. The string WrappedArray case must come before the general one, so an
      // empty WrappedArray sample becomes a double array series.
      val rdd_valType = sample match {
        case _: Double => (tsRDD.rdd.map(t => Row(t._1, new DoubleAnyTimeSeries(t._2.asInstanceOf[ObservationCollection[Double]].toTimeSeries(trs)))), new SqlTimeSeries.AnyTimeSeriesUDT())
        case _: String => (tsRDD.rdd.map(t => Row(t._1, new StringAnyTimeSeries(t._2.asInstanceOf[ObservationCollection[String]].toTimeSeries(trs)))), new SqlTimeSeries.AnyTimeSeriesUDT())
        case _: Array[Double] => (tsRDD.rdd.map(t => Row(t._1, new DoubleArrayAnyTimeSeries(t._2.asInstanceOf[ObservationCollection[Array[Double]]].toTimeSeries(trs)))), new SqlTimeSeries.AnyTimeSeriesUDT())
        case _: Array[String] => (tsRDD.rdd.map(t => Row(t._1, new StringArrayAnyTimeSeries(t._2.asInstanceOf[ObservationCollection[Array[String]]].toTimeSeries(trs)))), new SqlTimeSeries.AnyTimeSeriesUDT())
        // Spark returns array columns as WrappedArray, so each observation is converted to an
        // Array[String] when the sample holds strings, else to an Array[Double].
        case w: WrappedArray[_] if w.nonEmpty && w.head.isInstanceOf[String] => (tsRDD.rdd.map(t => Row(t._1, new StringArrayAnyTimeSeries(t._2.asInstanceOf[ObservationCollection[WrappedArray[String]]].toTimeSeries(trs).map(x => x.toArray[String])))), new SqlTimeSeries.AnyTimeSeriesUDT())
        case _: WrappedArray[_] => (tsRDD.rdd.map(t => Row(t._1, new DoubleArrayAnyTimeSeries(t._2.asInstanceOf[ObservationCollection[WrappedArray[Double]]].toTimeSeries(trs).map(x => x.toArray[Double])))), new SqlTimeSeries.AnyTimeSeriesUDT())
        // Other numeric boxes, such as Integer or Long, become a double series through
        // doubleValue, so 3 becomes 3.0.
        case _: Number => (tsRDD.rdd.map(t => Row(t._1, new DoubleAnyTimeSeries(t._2.asInstanceOf[ObservationCollection[Number]].toTimeSeries(trs).map(x => x.doubleValue())))), new SqlTimeSeries.AnyTimeSeriesUDT())
        case _ => throw new IllegalArgumentException("value type must be a double, string, double array or string array")

      }
      val rdd = rdd_valType._1
      val udt = rdd_valType._2

      // As with the value column, only the first non-null key is inspected, so mixed key types in
      // one column are not detected.
      val keyType = df.filter(r => r.getAs[K](keyCol) != null).head().getAs[K](keyCol) match {
        case _: String => StringType
        // Integer, Short, Byte and Double keys map to their own types, and every other Number,
        // such as Long, maps to LongType.
        case x: Number => (x: Number) match { case _: Integer => IntegerType; case _: java.lang.Short => ShortType; case _: java.lang.Byte => ByteType; case _: java.lang.Double => DoubleType; case _ => LongType }
        case _ => throw new IllegalArgumentException("key type must be a string, integer or long")
      }
      val session = df.sparkSession
      // The value column is named after valCol, so "price" becomes "price_time_series".
      val schema = StructType(org.apache.spark.sql.types.StructField(keyCol, keyType, false, Metadata.empty) :: org.apache.spark.sql.types.StructField(valCol + "_time_series", udt, false, Metadata.empty) :: Nil)

      // Each Row was built as (key, series), matching the two schema fields in order.
      session.createDataFrame(rdd, schema)
    }
  }

}
