/*
 * Registers eight Spark SQL aggregate functions that gather a group's (timestamp, value) rows into
 * one time-series value, whose column type is AnyTimeSeriesUDT. Two traits carry the shared flow.
 * update appends each row to a buffer array, merge concatenates partial buffers, and evaluate
 * turns the buffered rows into Observations and then into a time series, which the concrete class
 * wraps in toTypedTimeSeries. The WITH_TRS trait adds a second buffer slot that carries a TRS from
 * a third input column into toTimeSeries. Concrete classes supply the schemas, how to read the
 * value column and what to store for a null value. The array variants also pad null entries at
 * evaluation time.
 */
package org.apache.spark.sql.types

import com.ibm.research.time_series.core.scala_api.utils.Implicits
import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.core.utils.TRS
import com.ibm.research.time_series.spark_timeseries_sql.types._
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.expressions.{MutableAggregationBuffer, UserDefinedAggregateFunction}
import org.apache.spark.sql.types.SqlTimeSeries.{AnyTimeSeriesUDT, TRSUDT}

import scala.collection.mutable
import scala.collection.mutable.WrappedArray

/**
  * Contains user defined aggregate functions for aggregating time-series
  */
object TimeSeriesAggregateFunctions {

    /**
      * Registers time-series aggregate function
      */
    def register(spark: SparkSession): Unit = {
        // Each name gets a fresh instance. The plain names take a (timestamp, value) pair. The DA,
        // S and SA suffixes select double-array, string and string-array values, and each
        // _WITH_TRS name takes a third TRS argument.
        spark.udf.register("TIME_SERIES", new DoubleTimeSeriesAggregateFunction)
        spark.udf.register("TIME_SERIES_DA", new DoubleArrayTimeSeriesAggregateFunction)
        spark.udf.register("TIME_SERIES_S", new StringTimeSeriesAggregateFunction)
        spark.udf.register("TIME_SERIES_SA", new StringArrayTimeSeriesAggregateFunction)
        spark.udf.register("TIME_SERIES_WITH_TRS", new DoubleTimeSeriesWithTRSAggregateFunction)
        spark.udf.register("TIME_SERIES_DA_WITH_TRS", new DoubleArrayTimeSeriesWithTRSAggregateFunction)
        spark.udf.register("TIME_SERIES_S_WITH_TRS", new StringTimeSeriesWithTRSAggregateFunction)
        spark.udf.register("TIME_SERIES_SA_WITH_TRS", new StringArrayTimeSeriesWithTRSAggregateFunction)
    }

    /**
      * Unregisters time-series aggregate function
      */
    def unregister(spark: SparkSession): Unit = {
        // This list must hold the same eight names that register uses; a name added there is only
        // dropped if it is also added here. Each name is dropped by its own SQL statement, run one
        // after another.
        Array("TIME_SERIES", "TIME_SERIES_DA", "TIME_SERIES_S", "TIME_SERIES_SA",
            "TIME_SERIES_WITH_TRS", "TIME_SERIES_DA_WITH_TRS", "TIME_SERIES_S_WITH_TRS", "TIME_SERIES_SA_WITH_TRS")
            .foreach(f => spark.sql(s"drop temporary function $f"))
    }


    /**
     * Buffer slot 0 is an array of (timestamp, value) structs. It starts empty in initialize,
     * grows by one per input row in update and by whole partial buffers in merge, and is read only
     * once, in evaluate.
     */
    trait TimeSeriesAggregateFunction[T] extends UserDefinedAggregateFunction {

        /**
         * Called both on input rows in update and on buffered struct rows in evaluate. Both
         * schemas therefore have to keep the value at position 1.
         */
        def getValue(row: org.apache.spark.sql.Row) : T
        /**
         * Stored in place of a null input value: NaN for the Double variants and null for the
         * rest.
         */
        def getNullValue() : T

        override def deterministic: Boolean = {
            true
        }

        override def initialize(buffer: MutableAggregationBuffer): Unit = {
            // An empty sequence, so a buffer that never saw a row evaluates to a series built from
            // an empty observation list.
            buffer(0) = mutable.Seq[(Long, Option[T])]()
        }

        override def update(buffer: MutableAggregationBuffer, input: org.apache.spark.sql.Row): Unit = {
            // Rebuilds the buffered sequence with the new Row(timestamp, value) appended, which
            // keeps the input order within a partition. Example for the Double variant: input (5,
            // null) appends Row(5, NaN), while (6, 1.5) appends Row(6, 1.5).
            buffer(0) =  buffer.getAs[mutable.Seq[org.apache.spark.sql.Row]](0) :+
                org.apache.spark.sql.Row(input.getAs[Any](0), if (input.get(1) == null) getNullValue() else getValue(input))
        }

        /**
         * Appends all of buffer2's rows after buffer1's. No sorting or deduplication happens here,
         * so equal timestamps coming from different partitions are both kept.
         */
        override def merge(buffer1: MutableAggregationBuffer, buffer2: org.apache.spark.sql.Row): Unit = {
            buffer1(0) =  buffer1.getAs[mutable.Seq[org.apache.spark.sql.Row]](0) ++ buffer2.getAs[mutable.Seq[org.apache.spark.sql.Row]](0)
        }

        override def evaluate(buffer: org.apache.spark.sql.Row): Any = {
            // A buffered null becomes null.asInstanceOf[T]. The Double variants stored NaN in
            // update instead of null, so only the String and array variants reach that branch.
            val obs = Implicits.Observations(buffer.getAs[mutable.Seq[org.apache.spark.sql.Row]](0)
                .map( r => Implicits.Observation(r.getLong(0), if (r.get(1) == null) null.asInstanceOf[T] else getValue(r))))
            // No TRS is passed here. The WITH_TRS trait differs from this flow only in this call.
            val ts = obs.toTimeSeries()
            toTypedTimeSeries(ts)
        }

        /**
         * Converts the generic series into the concrete AnyTimeSeries wrapper for T. The array
         * variants also replace null entries here.
         */
        def toTypedTimeSeries(ts: com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[T]) : AnyTimeSeries
    }


    /**
     * Aggregates nullable double values, recording each null as NaN so that no observation holds
     * null.
     */
    class DoubleTimeSeriesAggregateFunction extends UserDefinedAggregateFunction with TimeSeriesAggregateFunction[Double] {

        override def inputSchema: org.apache.spark.sql.types.StructType =
            // The timestamp comes first and the value second, matching input.getAs(0) in update
            // and index 1 in getValue.
            org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.DoubleType, true)))

        override def bufferSchema: org.apache.spark.sql.types.StructType =
            // Each buffer element has the same two fields in the same order as the input, so
            // getValue can read buffered rows too.
            org.apache.spark.sql.types.StructType(
                Seq(
                    org.apache.spark.sql.types.StructField("array",
                        org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.DoubleType))))
                    )
                )
            )

        /**
         * Every one of the eight functions returns this same UDT. The concrete series type is
         * carried by the wrapper that toTypedTimeSeries builds.
         */
        override def dataType: org.apache.spark.sql.types.DataType = new AnyTimeSeriesUDT()

        override def getValue(row: org.apache.spark.sql.Row) : Double = row.getDouble(1)

        override def toTypedTimeSeries(ts: com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[Double]) : AnyTimeSeries = new DoubleAnyTimeSeries(ts)

        /**
         * Example: rows (1, 2.0) and (2, null) produce observations 2.0 and NaN.
         */
        override def getNullValue() : Double = Double.NaN
    }


    /**
     * Aggregates arrays of doubles. A null array is kept as null in the buffer and is only padded
     * in toTypedTimeSeries, once every row is present.
     */
    class DoubleArrayTimeSeriesAggregateFunction extends UserDefinedAggregateFunction with TimeSeriesAggregateFunction[mutable.WrappedArray[Double]] {

        override def inputSchema: org.apache.spark.sql.types.StructType =
            org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.DataTypes.DoubleType))))

        override def bufferSchema: org.apache.spark.sql.types.StructType =
            org.apache.spark.sql.types.StructType(
                Seq(
                    org.apache.spark.sql.types.StructField("array",
                        org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.DataTypes.DoubleType)))))
                    )
                )
            )

        override def dataType: org.apache.spark.sql.types.DataType = new AnyTimeSeriesUDT()

        /**
         * Reads column 1 as an array of doubles, from both input rows and buffered rows.
         */
        override def getValue(row: org.apache.spark.sql.Row) : mutable.WrappedArray[Double] = row.getAs[mutable.WrappedArray[Double]](1)

        override def toTypedTimeSeries(ts: com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[WrappedArray[Double]]) : AnyTimeSeries = {
            // Collects the whole series to find the first observation with a non-null value. Its
            // array length sets the padding width.
            val optObs = ts.collect().find(_.value != null)

            // null values are replaced by NaN arrays sized like the first non-null value
            if (optObs.isDefined) {
                // Only the first non-null array sets the width; later non-null arrays pass through
                // unchanged whatever their length. Example: [1.0, 2.0], null, [3.0, 4.0] gives
                // width 2, so the null becomes [NaN, NaN].
                val arraySize = optObs.get.getValue.length
                new DoubleArrayAnyTimeSeries(ts.map(x => if (x != null) x.toArray else (0 until arraySize).map(_ => Double.NaN).toArray))
            } else {
                // Every value is null, so no width is known and the nulls stay null in the result.
                new DoubleArrayAnyTimeSeries(ts.map(x => if (x != null) x.toArray else null))
            }
        }

        /**
         * Returns null rather than a padded array because the width can only be known after all
         * rows are gathered.
         */
        override def getNullValue() : WrappedArray[Double] = null
    }

    /**
     * Aggregates nullable strings. Nulls stay null from input to output, since getNullValue
     * returns null and evaluate maps a buffered null back to null.
     */
    class StringTimeSeriesAggregateFunction extends UserDefinedAggregateFunction with TimeSeriesAggregateFunction[String] {

        override def inputSchema: org.apache.spark.sql.types.StructType =
            org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.StringType, true)))

        override def bufferSchema: org.apache.spark.sql.types.StructType =
            org.apache.spark.sql.types.StructType(
                Seq(
                    org.apache.spark.sql.types.StructField("array",
                        org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.StringType, true))))
                    )
                )
            )

        override def dataType: org.apache.spark.sql.types.DataType = new AnyTimeSeriesUDT()

        /**
         * Reads column 1 as a string, both from input rows and from buffered rows.
         */
        override def getValue(row: org.apache.spark.sql.Row) : String = row.getString(1)

        override def toTypedTimeSeries(ts: com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[String]) : AnyTimeSeries = new StringAnyTimeSeries(ts)

        override def getNullValue() : String = null
    }

    /**
     * Aggregates arrays of strings. Null arrays are padded in toTypedTimeSeries the same way as
     * the double-array variant, using null elements instead of NaN.
     */
    class StringArrayTimeSeriesAggregateFunction extends UserDefinedAggregateFunction with TimeSeriesAggregateFunction[mutable.WrappedArray[String]] {

        override def inputSchema: org.apache.spark.sql.types.StructType =
            org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.DataTypes.StringType))))

        override def bufferSchema: org.apache.spark.sql.types.StructType =
            org.apache.spark.sql.types.StructType(
                Seq(
                    org.apache.spark.sql.types.StructField("array",
                        org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.DataTypes.StringType)))))
                    )
                )
            )

        override def dataType: org.apache.spark.sql.types.DataType = new AnyTimeSeriesUDT()

        override def getValue(row: org.apache.spark.sql.Row) : mutable.WrappedArray[String] = row.getAs[mutable.WrappedArray[String]](1)

        override def toTypedTimeSeries(ts: com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[WrappedArray[String]]) : AnyTimeSeries = {
            // Collects the whole series to find the first observation with a non-null value, whose
            // array length gives the padding width.
            val optObs = ts.collect().find(_.value != null)

            // null values are replaced by null-filled arrays sized like the first non-null value
            if (optObs.isDefined) {
                // Example: ["a", "b"], null gives width 2, so the null becomes [null, null]. Later
                // non-null arrays keep their own length.
                val arraySize = optObs.get.getValue.length
                new StringArrayAnyTimeSeries(ts.map(x => if (x != null) x.toArray else (0 until arraySize).map(_ => null: String).toArray))
            } else {
                // Every value is null, so there is no width and the entries stay null.
                new StringArrayAnyTimeSeries(ts.map(x => if (x != null) x.toArray else null))
            }
        }

        /**
         * Kept as null in the buffer; the padding happens only in toTypedTimeSeries.
         */
        override def getNullValue() : WrappedArray[String] = null
    }


    /**
     * Same buffer flow as TimeSeriesAggregateFunction, plus buffer slot 1 that holds a TRS taken
     * from input column 2. evaluate hands that TRS to toTimeSeries.
     */
    trait TimeSeriesWithTRSAggregateFunction[T] extends UserDefinedAggregateFunction {

        def getValue(row: org.apache.spark.sql.Row) : T
        def getNullValue() : T

        override def deterministic: Boolean = {
            true
        }

        override def initialize(buffer: MutableAggregationBuffer): Unit = {
            buffer(0) = mutable.Seq[(Long, Option[T])]()
            // Null means no TRS has been seen yet. merge relies on this, so an empty partial
            // buffer cannot clear a TRS that was already found.
            buffer(1) = null
        }

        override def update(buffer: MutableAggregationBuffer, input: org.apache.spark.sql.Row): Unit = {
            // Appends one Row(timestamp, value) per input, with the same null substitution as the
            // plain trait.
            buffer(0) =  buffer.getAs[mutable.Seq[org.apache.spark.sql.Row]](0) :+
                org.apache.spark.sql.Row(input.getAs[Any](0), if (input.get(1) == null) getNullValue() else getValue(input))
            // Overwritten on every input row, so the last row updated in a partition sets the TRS.
            // A null TRS in an input row also overwrites, unlike in merge.
            buffer(1) = input.getAs[TRS](2)
        }

        override def merge(buffer1: MutableAggregationBuffer, buffer2: org.apache.spark.sql.Row): Unit = {
            // buffer2's rows follow buffer1's, with no sorting or deduplication.
            buffer1(0) =  buffer1.getAs[mutable.Seq[org.apache.spark.sql.Row]](0) ++ buffer2.getAs[mutable.Seq[org.apache.spark.sql.Row]](0)
            // A non-null TRS in buffer2 replaces buffer1's, so the final TRS comes from the last
            // non-empty buffer merged.
            if (buffer2.getAs[TRS](1) != null) buffer1(1) = buffer2.getAs[TRS](1)
        }

        override def evaluate(buffer: org.apache.spark.sql.Row): Any = {
            val obs = Implicits.Observations(buffer.getAs[mutable.Seq[org.apache.spark.sql.Row]](0)
                .map( r => Implicits.Observation(r.getLong(0), if (r.get(1) == null) null.asInstanceOf[T] else getValue(r))))
            // Null if no row of the group supplied a TRS.
            val trs = buffer.getAs[TRS](1)
            // Builds the series with the TRS, which is the only difference from the plain trait's
            // evaluate.
            val ts = obs.toTimeSeries(trs)
            toTypedTimeSeries(ts)
        }

        /**
         * Wraps the generic series into the concrete AnyTimeSeries type, as in the plain trait.
         */
        def toTypedTimeSeries(ts: com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[T]) : AnyTimeSeries
    }


    /**
     * Double variant taking a TRS. As in the plain Double class, null values become NaN.
     */
    class DoubleTimeSeriesWithTRSAggregateFunction extends UserDefinedAggregateFunction with TimeSeriesWithTRSAggregateFunction[Double] {

        override def inputSchema: org.apache.spark.sql.types.StructType =
            // The third column carries the TRS that update reads with getAs at index 2.
            org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.DoubleType, true), org.apache.spark.sql.types.StructField("trs", new TRSUDT)))

        override def bufferSchema: org.apache.spark.sql.types.StructType =
            // The struct array sits at index 0 and the TRS at index 1, matching the buffer(0) and
            // buffer(1) slots used by the trait.
            org.apache.spark.sql.types.StructType(
                Seq(
                    org.apache.spark.sql.types.StructField("array",
                        org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.DoubleType))))
                    ),
                    org.apache.spark.sql.types.StructField("trs", new TRSUDT)
                )
            )

        override def dataType: org.apache.spark.sql.types.DataType = new AnyTimeSeriesUDT()

        /**
         * Reads column 1 as a double, from input rows and from buffered rows.
         */
        override def getValue(row: org.apache.spark.sql.Row) : Double = row.getDouble(1)

        override def toTypedTimeSeries(ts: com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[Double]) : AnyTimeSeries = new DoubleAnyTimeSeries(ts)

        override def getNullValue() : Double = Double.NaN
    }


    /**
     * String variant taking a TRS. As in the plain String class, nulls stay null.
     */
    class StringTimeSeriesWithTRSAggregateFunction extends UserDefinedAggregateFunction with TimeSeriesWithTRSAggregateFunction[String] {

        override def inputSchema: org.apache.spark.sql.types.StructType =
            org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.StringType, true), org.apache.spark.sql.types.StructField("trs", new TRSUDT)))

        override def bufferSchema: org.apache.spark.sql.types.StructType =
            // Same two-slot layout: the struct array at index 0 and the TRS at index 1.
            org.apache.spark.sql.types.StructType(
                Seq(
                    org.apache.spark.sql.types.StructField("array",
                        org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.StringType))))
                    ),
                    org.apache.spark.sql.types.StructField("trs", new TRSUDT)
                )
            )

        override def dataType: org.apache.spark.sql.types.DataType = new AnyTimeSeriesUDT()

        override def getValue(row: org.apache.spark.sql.Row) : String = row.getString(1)

        override def toTypedTimeSeries(ts: com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[String]) : AnyTimeSeries = new StringAnyTimeSeries(ts)

        override def getNullValue() : String = null
    }

    /**
     * Double-array variant taking a TRS. Null arrays are padded with NaN in toTypedTimeSeries.
     */
    class DoubleArrayTimeSeriesWithTRSAggregateFunction extends UserDefinedAggregateFunction with TimeSeriesWithTRSAggregateFunction[mutable.WrappedArray[Double]] {

        override def inputSchema: org.apache.spark.sql.types.StructType =
            // Three columns: timestamp, a nullable array of doubles, and the TRS.
            org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.DataTypes.DoubleType), true), org.apache.spark.sql.types.StructField("trs", new TRSUDT)))

        override def bufferSchema: org.apache.spark.sql.types.StructType =
            org.apache.spark.sql.types.StructType(
                Seq(
                    org.apache.spark.sql.types.StructField("array",
                        org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.DataTypes.DoubleType)))))
                    ),
                    org.apache.spark.sql.types.StructField("trs", new TRSUDT)
                )
            )

        override def dataType: org.apache.spark.sql.types.DataType = new AnyTimeSeriesUDT()

        /**
         * Reads column 1 as an array of doubles, used on both input and buffered rows.
         */
        override def getValue(row: org.apache.spark.sql.Row) : mutable.WrappedArray[Double] = row.getAs[mutable.WrappedArray[Double]](1)

        /**
         * Kept as null in the buffer until toTypedTimeSeries pads it.
         */
        override def getNullValue() : WrappedArray[Double] = null

        override def toTypedTimeSeries(ts: com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[WrappedArray[Double]]) : AnyTimeSeries = {
            // Collects all observations and takes the first non-null one to size the NaN padding.
            val optObs = ts.collect().find(_.value != null)

            // null values are replaced by NaN arrays sized like the first non-null value
            if (optObs.isDefined) {
                // Only the first non-null array sets the width. Example: null, [7.0, 8.0, 9.0]
                // gives width 3, so the leading null becomes three NaN values.
                val arraySize = optObs.get.getValue.length
                new DoubleArrayAnyTimeSeries(ts.map(x => if (x != null) x.toArray else (0 until arraySize).map(_ => Double.NaN).toArray))
            } else {
                // Every value is null, so no width exists and the entries stay null.
                new DoubleArrayAnyTimeSeries(ts.map(x => if (x != null) x.toArray else null))
            }
        }
    }

    /**
     * String-array variant taking a TRS. Null arrays are padded with null-filled arrays in
     * toTypedTimeSeries.
     */
    class StringArrayTimeSeriesWithTRSAggregateFunction extends UserDefinedAggregateFunction with TimeSeriesWithTRSAggregateFunction[mutable.WrappedArray[String]] {

        override def inputSchema: org.apache.spark.sql.types.StructType =
            // Three columns: timestamp, a nullable array of strings, and the TRS.
            org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.DataTypes.StringType), true), org.apache.spark.sql.types.StructField("trs", new TRSUDT)))

        override def bufferSchema: org.apache.spark.sql.types.StructType =
            org.apache.spark.sql.types.StructType(
                Seq(
                    org.apache.spark.sql.types.StructField("array",
                        org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.StructType(Seq(org.apache.spark.sql.types.StructField("timestamp", org.apache.spark.sql.types.DataTypes.LongType), org.apache.spark.sql.types.StructField("value", org.apache.spark.sql.types.DataTypes.createArrayType(org.apache.spark.sql.types.DataTypes.StringType)))))
                    ),
                    org.apache.spark.sql.types.StructField("trs", new TRSUDT)
                )
            )

        override def dataType: org.apache.spark.sql.types.DataType = new AnyTimeSeriesUDT()

        /**
         * Reads column 1 as an array of strings, both from input rows and from buffered rows.
         */
        override def getValue(row: org.apache.spark.sql.Row) : mutable.WrappedArray[String] = row.getAs[mutable.WrappedArray[String]](1)

        /**
         * Stays null in the buffer until evaluation can size the padding.
         */
        override def getNullValue() : WrappedArray[String] = null

        override def toTypedTimeSeries(ts: com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[WrappedArray[String]]) : AnyTimeSeries = {
            // Scans the collected observations for the first non-null value to get the padding
            // width.
            val optObs = ts.collect().find(_.value != null)

            // null values are replaced by null-filled arrays sized like the first non-null value
            if (optObs.isDefined) {
                // Example: null, ["x"] gives width 1, so the null becomes a one-element array
                // holding null. Other non-null arrays keep their own length.
                val arraySize = optObs.get.getValue.length
                new StringArrayAnyTimeSeries(ts.map(x => if (x != null) x.toArray else (0 until arraySize).map(_ => null: String).toArray))
            } else {
                // Every value is null, so the entries stay null and no padding is applied.
                new StringArrayAnyTimeSeries(ts.map(x => if (x != null) x.toArray else null))
            }
        }
    }
}
