/*
 * Defines Spark SQL generator expressions over time series values stored in a user-defined type,
 * where each one turns one input row into zero or more output rows. The four alignment generators
 * decode two series and align them with the time series library. Three of them also decode an
 * interpolator, and they all emit one row holding the two re-encoded series. Describe emits one
 * row of summary statistics, flatten-segments emits one row per segment, and the explode family
 * emits one row per observation. Every generator decodes its input through the series UDT's
 * deserialize and returns no rows when the decoded series is null.
 */
package org.apache.spark.sql.catalyst.expressions

import com.ibm.research.time_series.core.exceptions.TSException
import com.ibm.research.time_series.core.utils.{ObservationCollection, Segment}
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.analysis.TypeCheckResult
import org.apache.spark.sql.catalyst.expressions.codegen.CodegenContext
import org.apache.spark.sql.catalyst.expressions.codegen.ExprCode
import org.apache.spark.sql.catalyst.util.ArrayData
import org.apache.spark.sql.types._
import org.apache.spark.unsafe.types.UTF8String
import com.ibm.research.time_series.spark_timeseries_sql.types._
import SqlTimeSeries.{AnyTimeSeriesUDT, InterpolatorUDT}
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.transforms.scala_api.utils.Implicits.toDoubleTimeSeriesFunctions

/**
 * Holds the generator case classes together with the private interpolator lookups that
 * TSAlignBase.eval calls to turn a decoded interpolator into a plain function.
 */
object TimeSeriesGenerators {

    // Define the abstract class for implementing TimeSeries Alignments
    abstract class TSAlignBase(left: Expression, right: Expression, interpolator: Expression) extends TernaryExpression with Generator with Serializable {

        /**
         * The order left, right, interpolator is relied on: eval reads children by index 0, 1 and
         * 2, and doGenCode receives their code in the same order as c1, c2 and c3.
         */
        override val children: Seq[Expression] = Seq(left, right, interpolator)
        
        /**
         * Output column names come from each child's string form cut at the first '#', so a child
         * printed as price#42 yields the column price_aligned. Both columns are non-nullable
         * series UDT columns.
         */
        override def elementSchema: StructType = (children.head.dataType) match {
            case udtLeft: AnyTimeSeriesUDT => new StructType()
                .add(s"${left.toString.split("#")(0)}_aligned", new AnyTimeSeriesUDT, false)
                .add(s"${right.toString.split("#")(0)}_aligned", new AnyTimeSeriesUDT, false)
        }

        /**
         * The generated code calls a method named by alignName on the first child's value, passing
         * the other two children's values.
         */
        override def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = defineCodeGen(ctx, ev, (c1, c2, c3) => s"$c1.$alignName($c2, $c3)")

        /**
         * Each concrete subclass supplies the method name that the generated code in doGenCode
         * invokes.
         */
        protected val alignName: String

        /**
         * Implementations align the two series with the given interpolator and return them as
         * plain series. Any Option-wrapped side has its empty slots replaced by nullValue, so both
         * returned series share one element type.
         */
        def performAlign[T](lTS: ScalaTimeSeries[T], rTS: ScalaTimeSeries[T], interpolator: (ObservationCollection[T], ObservationCollection[T], Long) => T, nullValue: T): (ScalaTimeSeries[T], ScalaTimeSeries[T])

        /**
         * Yields one row of two aligned series per input row, or no rows when either series
         * decodes to null. Static data types are checked first, and the runtime element types of
         * both series are checked after that.
         */
        override def eval(input: InternalRow): Seq[InternalRow] = {
            (children.head.dataType, children(1).dataType, children(2).dataType) match {
                // This case requires both series children to have the series UDT and the third
                // child to have an interpolator UDT; any other combination falls to the final
                // exception.
                case (udtLeft: AnyTimeSeriesUDT, udtRight: AnyTimeSeriesUDT, udtInterp: InterpolatorUDT[_]) =>
                    val unsafeRowLeft = children.head.eval(input)
                    val unsafeRowRight = children(1).eval(input)
                    val unsafeRowInterp = children(2).eval(input)
                    // Decoding goes through each child's own UDT instance, so all three values are
                    // deserialized before any element type is checked.
                    val inputTSLeft = udtLeft.deserialize(unsafeRowLeft)
                    val inputTSRight = udtRight.deserialize(unsafeRowRight)
                    val inputInterpolator: InterpolatorType[_] = udtInterp.deserialize(unsafeRowInterp)
                    // The interpolator is not null-checked here. A null interpolator reaches the
                    // lookup, matches no typed pattern and throws there.
                    if (inputTSLeft != null && inputTSRight != null) 
                        (inputTSLeft.anyType, inputTSRight.anyType) match {
                            // Both series must hold the same element type. A String series paired
                            // with a Double series falls to the catch-all case below.
                            case (TSType.String, TSType.String) =>
                                // String alignment fills the slots that cannot be interpolated
                                // with null and takes its interpolator from the string lookup,
                                // which rejects linear and spline interpolators.
                                val (l, r) = performAlign(inputTSLeft.asInstanceOf[ScalaTimeSeries[String]], inputTSRight.asInstanceOf[ScalaTimeSeries[String]],
                                    TimeSeriesGenerators.stringInterpolator(inputInterpolator), null)
                                // Each aligned series is wrapped in the element-typed series
                                // wrapper and re-encoded with the UDT of its own side.
                                Seq(InternalRow(udtLeft.serialize(new StringAnyTimeSeries(l)), udtRight.serialize(new StringAnyTimeSeries(r))))
                            case (TSType.Double, TSType.Double) =>
                                val (l, r) =  performAlign(inputTSLeft.asInstanceOf[ScalaTimeSeries[Double]], inputTSRight.asInstanceOf[ScalaTimeSeries[Double]],
                                    TimeSeriesGenerators.doubleInterpolator(inputInterpolator), Double.NaN)
                                Seq(InternalRow(udtLeft.serialize(new DoubleAnyTimeSeries(l)), udtRight.serialize(new DoubleAnyTimeSeries(r))))
                            // Array-valued series are recognised here but alignment of them always
                            // throws.
                            case (TSType.DoubleArray, TSType.DoubleArray) =>
                                throw new TSException("not yet supported")
                            case (TSType.StringArray, TSType.StringArray) =>
                                throw new TSException("not yet supported")
                            case _ => throw new TSException("TS Alignment requires 2 like TimeSeries (String or Double)")
                        }
                    else Seq.empty
                // Reached when the children's static types are not two series and an interpolator;
                // this happens at eval time, since this class defines no input type check.
                case _ => throw new TSException("TS Alignment requires 2 like TimeSeries")
            }
        }
    }

    // Define the Left Align expression expression
    case class TSLeftAlign(left: Expression, right: Expression, interpolator: Expression) extends TSAlignBase(left, right, interpolator) {
        /**
         * Makes the generated code call leftAlign on the left series.
         */
        override protected val alignName: String = "leftAlign"

        override def performAlign[T](lTS: ScalaTimeSeries[T], rTS: ScalaTimeSeries[T], interpolator: (ObservationCollection[T], ObservationCollection[T], Long) => T, nullValue: T): (ScalaTimeSeries[T], ScalaTimeSeries[T]) = {
            // leftAlign keeps the left series as it is and returns the right series with Option
            // elements. The interpolator is passed wrapped in Some.
            lTS.leftAlign(rTS, Some(interpolator)) match {
                // Only the right side needs unwrapping: for a Double pair, a None on the right
                // becomes NaN and the left series is returned unchanged.
                case (l: ScalaTimeSeries[T], r: ScalaTimeSeries[Option[T]]) => (l, r.map(_.getOrElse(nullValue)))
            }
        }
    }

    // Define the Right Align expression expression
    case class TSRightAlign(left: Expression, right: Expression, interpolator: Expression) extends TSAlignBase(left, right, interpolator) {
        /**
         * Makes the generated code call rightAlign on the left series.
         */
        override protected val alignName: String = "rightAlign"

        override def performAlign[T](lTS: ScalaTimeSeries[T], rTS: ScalaTimeSeries[T], interpolator: (ObservationCollection[T], ObservationCollection[T], Long) => T, nullValue: T): (ScalaTimeSeries[T], ScalaTimeSeries[T]) = {
            lTS.rightAlign(rTS, Some(interpolator)) match {
                // The mirror of left alignment: the left series comes back with Option elements
                // and is unwrapped with nullValue, while the right series is returned untouched.
                case (l: ScalaTimeSeries[Option[T]], r: ScalaTimeSeries[T]) => (l.map(_.getOrElse(nullValue)), r)
            }
        }
    }

    // Define the Full Align expression expression
    case class TSFullAlign(left: Expression, right: Expression, interpolator: Expression) extends TSAlignBase(left, right, interpolator) {
        /**
         * Makes the generated code call fullAlign on the left series.
         */
        override protected val alignName: String = "fullAlign"

        override def performAlign[T](lTS: ScalaTimeSeries[T], rTS: ScalaTimeSeries[T], interpolator: (ObservationCollection[T], ObservationCollection[T], Long) => T, nullValue: T): (ScalaTimeSeries[T], ScalaTimeSeries[T]) = {
            // The same interpolator is given for both sides, so gaps on the left and on the right
            // are filled the same way.
            lTS.fullAlign(rTS, Some(interpolator), Some(interpolator)) match {
                // Both sides come back Option-typed, so both are unwrapped; in a String pair, each
                // None on either side becomes null.
                case (l: ScalaTimeSeries[Option[T]], r: ScalaTimeSeries[Option[T]]) => (l.map(_.getOrElse(nullValue)), r.map(_.getOrElse(nullValue)))
            }
        }
    }

    // Define the Inner Align expression expression
    case class TSInnerAlign(left: Expression, right: Expression) extends BinaryExpression with Generator with Serializable {
        
        /**
         * Column naming follows the same rule as TSAlignBase.elementSchema: the text of each child
         * before the first '#', followed by _aligned.
         */
        override def elementSchema: StructType = (children.head.dataType) match {
            case udtLeft: AnyTimeSeriesUDT => new StructType()
                .add(s"${left.toString.split("#")(0)}_aligned", new AnyTimeSeriesUDT, false)
                .add(s"${right.toString.split("#")(0)}_aligned", new AnyTimeSeriesUDT, false)
        }

        /**
         * Generated code calls innerAlign on the left value with the right value and passes no
         * interpolator.
         */
        override def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = defineCodeGen(ctx, ev, (c1, c2) => s"$c1.innerAlign($c2)")

        /**
         * Works like TSAlignBase.eval but has two children and no interpolator. innerAlign returns
         * the two series directly, with no Option unwrapping and no fill value.
         */
        override def eval(input: InternalRow): Seq[InternalRow] = {
            (children.head.dataType, children.last.dataType) match {
                case (udtLeft: AnyTimeSeriesUDT, udtRight: AnyTimeSeriesUDT) =>
                    val unsafeRowLeft = left.eval(input)
                    val unsafeRowRight = right.eval(input)
                    val inputTSLeft = udtLeft.deserialize(unsafeRowLeft)
                    val inputTSRight = udtRight.deserialize(unsafeRowRight)
                    // When either series decodes to null, the row yields nothing, so that input
                    // row drops out of the generator output.
                    if (inputTSLeft != null && inputTSRight != null) {
                        (inputTSLeft.anyType, inputTSRight.anyType) match {
                            case (TSType.String, TSType.String) =>
                                // The string pair is cast and aligned; the result is re-encoded
                                // below with each side's own UDT.
                                val (l, r) = inputTSLeft.asInstanceOf[ScalaTimeSeries[String]].innerAlign(inputTSRight.asInstanceOf[ScalaTimeSeries[String]])
                                Seq(InternalRow(udtLeft.serialize(new StringAnyTimeSeries(l)), udtRight.serialize(new StringAnyTimeSeries(r))))
                            case (TSType.Double, TSType.Double) =>
                                val (l, r) = inputTSLeft.asInstanceOf[ScalaTimeSeries[Double]].innerAlign(inputTSRight.asInstanceOf[ScalaTimeSeries[Double]])
                                Seq(InternalRow(udtLeft.serialize(new DoubleAnyTimeSeries(l)), udtRight.serialize(new DoubleAnyTimeSeries(r))))
                            case (TSType.DoubleArray, TSType.DoubleArray) =>
                                throw new TSException("not yet supported")
                            case (TSType.StringArray, TSType.StringArray) =>
                                throw new TSException("not yet supported")
                            case _ => throw new TSException("TS Alignment requires 2 like TimeSeries (String or Double)")
                        }
                    } else Seq.empty
                case _ => throw new TSException("TS Alignment requires 2 like TimeSeries")
            }
        }
    }

    // Define the base class for describe generator operations
    abstract class TSDescribeBase extends UnaryExpression with Generator with Serializable {

        // Make sure the input is a TimeSeries
        override def checkInputDataTypes(): TypeCheckResult = {
            // Spark runs this check during analysis, so a query whose child is not a series UDT
            // fails before any row reaches eval.
            if (!child.dataType.isInstanceOf[AnyTimeSeriesUDT]) {
                TypeCheckResult.TypeCheckFailure(
                s"input to function explode should be Double or String TimeSeries type," +
                    s" not ${child.dataType.catalogString}")
            } else TypeCheckResult.TypeCheckSuccess
        }

        // Define the schema
        override def elementSchema: StructType = child.dataType match {
            // Declares 18 columns in a fixed order that both row builders in eval must follow. A
            // child printed as ts#7 gives names such as ts_time_min and ts_num_75. Only mode,
            // first and last value, and the numeric statistics are nullable, because the String
            // case fills them with null.
            case _: AnyTimeSeriesUDT => new StructType()
                .add(s"${child.toString.split("#")(0)}_time_min", LongType, false)
                .add(s"${child.toString.split("#")(0)}_time_max", LongType, false)
                .add(s"${child.toString.split("#")(0)}_time_mean", DoubleType, false)
                .add(s"${child.toString.split("#")(0)}_mode", DoubleType, true)
                .add(s"${child.toString.split("#")(0)}_unique", LongType, false)
                .add(s"${child.toString.split("#")(0)}_frequency", LongType, false)
                .add(s"${child.toString.split("#")(0)}_first_time_tick", LongType, false)
                .add(s"${child.toString.split("#")(0)}_first_value", DoubleType, true)
                .add(s"${child.toString.split("#")(0)}_last_time_tick", LongType, false)
                .add(s"${child.toString.split("#")(0)}_last_value", DoubleType, true)
                .add(s"${child.toString.split("#")(0)}_count", LongType, false)
                .add(s"${child.toString.split("#")(0)}_num_mean", DoubleType, true)
                .add(s"${child.toString.split("#")(0)}_num_std", DoubleType, true)
                .add(s"${child.toString.split("#")(0)}_num_min", DoubleType, true)
                .add(s"${child.toString.split("#")(0)}_num_max", DoubleType, true)
                .add(s"${child.toString.split("#")(0)}_num_25", DoubleType, true)
                .add(s"${child.toString.split("#")(0)}_num_50", DoubleType, true)
                .add(s"${child.toString.split("#")(0)}_num_75", DoubleType, true)
        }

        // TODO define codegen version of the eval function
        override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
            child.genCode(ctx)
        }

        // Describe the child TimeSeries and create an InternalRow holding its values
        override def eval(input: InternalRow): TraversableOnce[InternalRow] = {
            child.dataType match {
                case udt: AnyTimeSeriesUDT => 
                    // The child is evaluated and decoded once per input row; a null result yields
                    // no output rows.
                    val inputTS = udt.deserialize(child.eval(input))
                    if (inputTS == null) Seq.empty
                    else {
                        inputTS.anyType match {
                            case TSType.Double => {
                                val described = toDoubleTimeSeriesFunctions(inputTS.asInstanceOf[ScalaTimeSeries[Double]]).describe()
                                // The values follow the schema order: min, max and mean
                                // inter-arrival time, then top as the mode, then unique,
                                // frequency, first and last observation, count, mean, std, min,
                                // max and the three quartiles.
                                Seq(InternalRow(described.minInterArrivalTime, described.maxInterArrivalTime, described.meanInterArrivalTime,
                                             described.top, described.unique, described.frequency,
                                             described.first.timeTick, described.first.value, described.last.timeTick, described.last.value,
                                             described.count, described.mean, described.std, described.min,
                                             described.max, described._25, described._50, described._75))
                            }
                            case TSType.String => {
                                val described = inputTS.asInstanceOf[ScalaTimeSeries[String]].describe()
                                // The same 18 columns: String values do not fit the Double mode, first
                                // and last value columns, and there are no numeric statistics, so those stay null.
                                Seq(InternalRow(described.minInterArrivalTime, described.maxInterArrivalTime, described.meanInterArrivalTime,
                                        null, described.unique, described.frequency,
                                        described.first.timeTick, null,
                                        described.last.timeTick, null, described.count,
                                        null, null, null, null, null, null, null))
                            }
                        }
                    }
                // Thrown when the child's type is not a series UDT. checkInputDataTypes normally
                // stops such queries during analysis.
                case _ => throw new TSException("TS_DESCRIBE requires a String or Double TimeSeries")
            }
        }
    }

    // Create a describe expression
    case class TSDescribe(child: Expression) extends TSDescribeBase {}

    // Define a flatten segments expression
    case class TSFlattenSegments(child: Expression)
        extends UnaryExpression with Generator with Serializable {

        /**
         * Spark's Generator reports its data type as an array of elementSchema, and this member
         * exposes that type under another name.
         */
        def collectionType: DataType = dataType

        override def checkInputDataTypes(): TypeCheckResult = {
            if (!child.dataType.isInstanceOf[AnyTimeSeriesUDT]) {
            TypeCheckResult.TypeCheckFailure(
                s"input to function explode should be a Segment TimeSeries type," +
                s" not ${child.dataType.catalogString}")
            } else TypeCheckResult.TypeCheckSuccess
        }

        // Define the schema
        override def elementSchema: StructType = child.dataType match {
            // Each output row carries the start time of a segment, an index that keeps apart
            // segments with the same start, and the segment's observations re-encoded as a
            // nullable series column.
            case _: AnyTimeSeriesUDT => new StructType()
                .add(s"${child.toString.split("#")(0)}_first_timeTick", LongType, false)
                .add(s"${child.toString.split("#")(0)}_first_timeTick_index", IntegerType, false)
                .add(s"${child.toString.split("#")(0)}_value", new AnyTimeSeriesUDT, true)
        }

        // TODO define codegen version of the eval function
        override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
            child.genCode(ctx)
        }

        // Flatten the segments of the child TimeSeries into one InternalRow per segment,
        // keyed by segment start and an index that keeps segments with the same start apart
        override def eval(input: InternalRow): TraversableOnce[InternalRow] = {
            child.dataType match {
                case udt: AnyTimeSeriesUDT => 
                    // Only segment-typed series are handled; a decoded null yields no rows.
                    val inputTS = udt.deserialize(child.eval(input))
                    if (inputTS == null) Seq.empty
                    else {
                        inputTS.anyType match {
                            // For segments of Double values, each segment's observations become
                            // their own Double series.
                            case TSType.SegmentDouble => {
                                val dtUDT = new AnyTimeSeriesUDT
                                // Folds the collected segments into a map keyed by (start, index)
                                // and then turns each entry into a row. Rows therefore come out in
                                // the map's iteration order, which is not necessarily the segment
                                // order.
                                inputTS.asInstanceOf[ScalaTimeSeries[Segment[Double]]].collect().foldLeft(Map.empty[(Long, Int), AnyTimeSeries])((agg, cur) => {
                                    // A new start time gets index 0. A repeated start gets the
                                    // next free index so that the earlier entry is not
                                    // overwritten.
                                    if (agg.keySet.exists(_._1 == cur.getValue.start)) {
                                        // The next index is one more than the largest index among
                                        // all keys collected so far. For segments starting at 10,
                                        // 10 and 20, the keys are (10,0), (10,1) and (20,0).
                                        val nextIndex = agg.keySet.maxBy(_._2)._2 + 1
                                        agg + ((cur.value.start, nextIndex)  -> new DoubleAnyTimeSeries(cur.value.observations.toTimeSeries()))
                                    } else {
                                        agg + ((cur.value.start, 0) -> new DoubleAnyTimeSeries(cur.value.observations.toTimeSeries()))
                                    }
                                }).map(s => InternalRow(s._1._1, s._1._2, dtUDT.serialize(s._2)))
                            }
                            // Same fold as in the Double case, but each segment's observations are
                            // wrapped as a String series.
                            case TSType.SegmentString => {
                                val dtUDT = new AnyTimeSeriesUDT
                                inputTS.asInstanceOf[ScalaTimeSeries[Segment[String]]].collect().foldLeft(Map.empty[(Long, Int), AnyTimeSeries])((agg, cur) => {
                                    if (agg.keySet.exists(_._1 == cur.getValue.start)) {
                                        val nextIndex = agg.keySet.maxBy(_._2)._2 + 1
                                        agg + ((cur.value.start, nextIndex)  -> new StringAnyTimeSeries(cur.value.observations.toTimeSeries()))
                                    } else {
                                        agg + ((cur.value.start, 0) -> new StringAnyTimeSeries(cur.value.observations.toTimeSeries()))
                                    }
                                }).map(s => InternalRow(s._1._1, s._1._2, dtUDT.serialize(s._2)))
                            }
                            // Same fold again, with each segment's observations wrapped as a
                            // Double array series.
                            case TSType.SegmentDoubleArray => {
                                val dtUDT = new AnyTimeSeriesUDT
                                inputTS.asInstanceOf[ScalaTimeSeries[Segment[Array[Double]]]].collect().foldLeft(Map.empty[(Long, Int), AnyTimeSeries])((agg, cur) => {
                                    if (agg.keySet.exists(_._1 == cur.getValue.start)) {
                                        val nextIndex = agg.keySet.maxBy(_._2)._2 + 1
                                        agg + ((cur.value.start, nextIndex)  -> new DoubleArrayAnyTimeSeries(cur.value.observations.toTimeSeries()))
                                    } else {
                                        agg + ((cur.value.start, 0) -> new DoubleArrayAnyTimeSeries(cur.value.observations.toTimeSeries()))
                                    }
                                }).map(s => InternalRow(s._1._1, s._1._2, dtUDT.serialize(s._2)))
                            }
                            // Same fold again, with each segment's observations wrapped as a
                            // String array series.
                            case TSType.SegmentStringArray => {
                                val dtUDT = new AnyTimeSeriesUDT
                                inputTS.asInstanceOf[ScalaTimeSeries[Segment[Array[String]]]].collect().foldLeft(Map.empty[(Long, Int), AnyTimeSeries])((agg, cur) => {
                                    if (agg.keySet.exists(_._1 == cur.getValue.start)) {
                                        val nextIndex = agg.keySet.maxBy(_._2)._2 + 1
                                        agg + ((cur.value.start, nextIndex)  -> new StringArrayAnyTimeSeries(cur.value.observations.toTimeSeries()))
                                    } else {
                                        agg + ((cur.value.start, 0) -> new StringArrayAnyTimeSeries(cur.value.observations.toTimeSeries()))
                                    }
                                }).map(s => InternalRow(s._1._1, s._1._2, dtUDT.serialize(s._2)))
                            }
                        }
                    }
            }
        }
    }

    // Define the base class for explode generator operations
    abstract class TSExplodeBase extends UnaryExpression with Generator with Serializable {

        /**
         * Alias for the generator's array-of-elementSchema data type, the same as in
         * TSFlattenSegments.
         */
        def collectionType: DataType = dataType

        override def checkInputDataTypes(): TypeCheckResult = {
            // This check only requires a series UDT. The element type is checked per row in eval
            // against the subclass's value column.
            if (!child.dataType.isInstanceOf[AnyTimeSeriesUDT]) {
                TypeCheckResult.TypeCheckFailure(
                    s"input to function explode should be a TimeSeries type," +
                    s" not ${child.dataType.catalogString}")
            } else TypeCheckResult.TypeCheckSuccess
        }

        // TODO define codegen version of the eval function
        override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
            child.genCode(ctx)
        }

        // Must be implemented by sub types
        protected def exceptionMsg: String

        // Iterate over the child TimeSeries and create and InternalRow for each observation
        override def eval(input: InternalRow): TraversableOnce[InternalRow] = {
            child.dataType match {
                case udt: AnyTimeSeriesUDT => 
                    // The child is decoded for each input row. A null series produces no rows,
                    // while a non-null series produces one row per collected observation.
                    val inputTS = udt.deserialize(child.eval(input))
                    if (inputTS == null) Seq.empty
                    else {
                        inputTS.anyType match {
                            // Each guard compares the series' runtime element type with the value
                            // column declared by the subclass, so one eval serves all four explode
                            // variants. A String series given to TSExplode fails the Double guard
                            // and reaches the catch-all.
                            case TSType.Double if elementSchema.fields(1).dataType == DoubleType => {
                                inputTS.asInstanceOf[ScalaTimeSeries[Double]].collect().map(obs => InternalRow(obs.timeTick, obs.value))
                            }
                            // Spark rows store text as UTF8String, so each value is converted
                            // before it goes into the row.
                            case TSType.String if elementSchema.fields(1).dataType == StringType => {
                                inputTS.asInstanceOf[ScalaTimeSeries[String]].collect().map(obs => InternalRow(obs.timeTick, UTF8String.fromString(obs.value)))
                            }
                            case TSType.DoubleArray if elementSchema.fields(1).dataType == DataTypes.createArrayType(DoubleType) => {
                                // The primitive double array is copied into Spark's unsafe array
                                // format so that it can sit in an ArrayType(DoubleType) column.
                                inputTS.asInstanceOf[ScalaTimeSeries[Array[Double]]].collect().map(obs => InternalRow(obs.timeTick, UnsafeArrayData.fromPrimitiveArray(obs.value)))
                            }
                            // String arrays need two conversions: each element to UTF8String, then
                            // the whole array to Spark's ArrayData.
                            case TSType.StringArray if elementSchema.fields(1).dataType == DataTypes.createArrayType(StringType) => {
                                inputTS.asInstanceOf[ScalaTimeSeries[Array[String]]].collect().map(obs => {
                                    val arr = ArrayData.toArrayData(obs.value.map(UTF8String.fromString))
                                    InternalRow(obs.timeTick, arr)
                                })
                            }
                            // Reached when the series type and the subclass's value column
                            // disagree; the message comes from the subclass, so it names the
                            // function the user called.
                            case _ =>  throw new TSException(exceptionMsg)
                        }
                    }
            }
        }
    }

    // Define the basic Double TimeSeries explode expression
    case class TSExplode(child: Expression) extends TSExplodeBase {

        /**
         * The value column is DoubleType, which makes only the Double case in TSExplodeBase.eval
         * accept a series.
         */
        override def elementSchema: StructType = child.dataType match {
            case _: AnyTimeSeriesUDT => new StructType()
                .add(s"${child.toString.split("#")(0)}_timeTick", LongType, false)
                .add(s"${child.toString.split("#")(0)}_value", DoubleType, true)
            // Unreachable whenever checkInputDataTypes has passed, since it already requires the
            // series UDT.
            case _ => throw new TSException("TS_EXPLODE can only work on Double TimeSeries")
        }

        override protected def exceptionMsg: String = "TS_EXPLODE can only work on Double TimeSeries"
    }

    // Define the basic String TimeSeries explode expression
    case class TSStringExplode(child: Expression) extends TSExplodeBase {

        /**
         * The value column is StringType, which makes only the String case in TSExplodeBase.eval
         * match.
         */
        override def elementSchema: StructType = child.dataType match {
            case _: AnyTimeSeriesUDT => new StructType()
                .add(s"${child.toString.split("#")(0)}_timeTick", LongType, false)
                .add(s"${child.toString.split("#")(0)}_value", StringType, true)
            case _ => throw new TSException("TS_S_EXPLODE can only work on String TimeSeries")
        }

        override protected def exceptionMsg: String = "TS_S_EXPLODE can only work on String TimeSeries"
    }

    // Define the basic Double Array TimeSeries explode expression
    case class TSDoubleArrayExplode(child: Expression) extends TSExplodeBase {

        /**
         * An ArrayType(DoubleType) value column matches only the DoubleArray case in the shared
         * eval.
         */
        override def elementSchema: StructType = child.dataType match {
            case _: AnyTimeSeriesUDT => new StructType()
                .add(s"${child.toString.split("#")(0)}_timeTick", LongType, false)
                .add(s"${child.toString.split("#")(0)}_value", DataTypes.createArrayType(DoubleType), true)
            case _ => throw new TSException("TS_DA_EXPLODE can only work on Double Array TimeSeries")
        }

        override protected def exceptionMsg: String = "TS_DA_EXPLODE can only work on Double Array TimeSeries"
    }

    // Define the basic String Array TimeSeries explode expression
    case class TSStringArrayExplode(child: Expression) extends TSExplodeBase {

        /**
         * An ArrayType(StringType) value column matches only the StringArray case in the shared
         * eval.
         */
        override def elementSchema: StructType = child.dataType match {
            case _: AnyTimeSeriesUDT => new StructType()
                .add(s"${child.toString.split("#")(0)}_timeTick", LongType, false)
                .add(s"${child.toString.split("#")(0)}_value", DataTypes.createArrayType(StringType), true)
            case _ => throw new TSException("TS_SA_EXPLODE can only work on String Array TimeSeries")
        }

        override protected def exceptionMsg: String = "TS_SA_EXPLODE can only work on String Array TimeSeries"
    }

    // Get the appropriate interpolator for the Double TimeSeries from the Interpolator object
    private def doubleInterpolator(interpolator: Any): (ObservationCollection[Double], ObservationCollection[Double], Long) => Double = {
        // Returns the interpolate method of the matched interpolator's underlying object as a
        // function value, ready to pass to the alignment methods. The first matching case wins.
        interpolator match {
            case x: LinearInterpolator => x.get.interpolate
            // The Double type argument is not checked at runtime because of erasure, so this case
            // matches any NearestInterpolator whatever its element type.
            case x: NearestInterpolator[Double @unchecked] => x.get.interpolate
            case x: PrevInterpolator[Double @unchecked] => x.get.interpolate
            case x: NextInterpolator[Double @unchecked] => x.get.interpolate
            case x: FillInterpolator[Double @unchecked] => x.get.interpolate
            case x:SplineInterpolator => x.get.interpolate
            // Any other value, including null, is rejected, since a typed pattern never matches
            // null.
            case _ => throw new TSException("DoubleTimeSeries requires a DoubleInterpolatorType")
        }
    }

    // Get the appropriate interpolator for the String TimeSeries from the Interpolator object
    private def stringInterpolator(interpolator: Any): (ObservationCollection[String], ObservationCollection[String], Long) => String = {
        // Unlike the Double lookup, this accepts only fill, nearest, next and previous
        // interpolators. A linear or spline interpolator given to a String alignment therefore
        // ends at the exception.
        interpolator match {
            case x: FillInterpolator[String @unchecked] => x.get.interpolate
            case x: NearestInterpolator[String @unchecked] => x.get.interpolate
            case x: NextInterpolator[String @unchecked] => x.get.interpolate
            case x: PrevInterpolator[String @unchecked] => x.get.interpolate
            // A null interpolator also ends here, because no typed case matches null.
            case _ => throw new TSException("StringTimeSeries requires a StringInterpolatorType")
        }
    }
}
