/*
 * Connects time series objects and their helper objects (interpolators, change points, combiners,
 * expressions, forecasting models, matchers, TRS) to Spark SQL as user defined types, and
 * registers or unregisters the SQL function groups that use them. `register` first maps each user
 * class name to a UDT class name through `UDTRegistration`, then registers every function group
 * with the session. Each UDT stores its object as a one-field struct whose only column holds
 * Java-serialized bytes. `serialize` writes the object with `ObjectOutputStream` into field 0 of a
 * `GenericInternalRow`, and `deserialize` reads that field back through `ObjectInputStream`.
 */
package org.apache.spark.sql.types

import java.io._

import com.ibm.research.time_series.spark_timeseries_sql.types._
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.expressions.GenericInternalRow

import scala.reflect.ClassTag

/**
 * Registration of user defined types for Spark SQL. Each TS type needs a UDT and a registration.
 */
object SqlTimeSeries {
  /**
   * Only the function groups are removed; the `UDTRegistration` mappings added by `register` are
   * not undone here, so a later `register` call adds them again.
   */
  def unregister(spark: SparkSession): Unit = {
    CombinerFunctions.unregister(spark)
    ExpressionFunctions.unregister(spark)
    DoubleTimeSeriesFunctions.unregister(spark)
    ForecastingFunctions.unregister(spark)
    GeneratorFunctions.unregister(spark)
    InterpolatorFunctions.unregister(spark)
    ChangePointFunctions.unregister(spark)
    TimeFunctions.unregister(spark)
    TimeSeriesAggregateFunctions.unregister(spark)
    AnyTimeSeriesFunctions.unregister(spark)
    MatcherFunctions.unregister(spark)
    StringTimeSeriesFunctions.unregister(spark)
    TRSFunctions.unregister(spark)
  }

  /**
   * Many concrete classes map to one shared UDT, which handles every subclass because all of them
   * pass through the same Java serialization. For example, both `LinearInterpolator` and
   * `SplineInterpolator` resolve to `InterpolatorUDT`.
   */
  def register(spark: SparkSession): Unit = {
    // All nine time series classes, whether scalar, array or segmented, share `AnyTimeSeriesUDT`,
    // so a column of any of them has the same binary struct schema.
    UDTRegistration.register(classOf[AnyTimeSeries].getName, classOf[AnyTimeSeriesUDT].getName)
    UDTRegistration.register(classOf[DoubleAnyTimeSeries].getName, classOf[AnyTimeSeriesUDT].getName)
    UDTRegistration.register(classOf[StringAnyTimeSeries].getName, classOf[AnyTimeSeriesUDT].getName)
    UDTRegistration.register(classOf[DoubleArrayAnyTimeSeries].getName, classOf[AnyTimeSeriesUDT].getName)
    UDTRegistration.register(classOf[StringArrayAnyTimeSeries].getName, classOf[AnyTimeSeriesUDT].getName)
    UDTRegistration.register(classOf[SegmentDoubleAnyTimeSeries].getName, classOf[AnyTimeSeriesUDT].getName)
    UDTRegistration.register(classOf[SegmentStringAnyTimeSeries].getName, classOf[AnyTimeSeriesUDT].getName)
    UDTRegistration.register(classOf[SegmentDoubleArrayAnyTimeSeries].getName, classOf[AnyTimeSeriesUDT].getName)
    UDTRegistration.register(classOf[SegmentStringArrayAnyTimeSeries].getName, classOf[AnyTimeSeriesUDT].getName)

    // register interpolators
    UDTRegistration.register(classOf[InterpolatorType[Any]].getName, classOf[InterpolatorUDT[Any]].getName)
    UDTRegistration.register(classOf[LinearInterpolator].getName, classOf[InterpolatorUDT[Any]].getName)
    UDTRegistration.register(classOf[FillInterpolator[Any]].getName, classOf[InterpolatorUDT[Any]].getName)
    UDTRegistration.register(classOf[NearestInterpolator[Any]].getName, classOf[InterpolatorUDT[Any]].getName)
    UDTRegistration.register(classOf[NextInterpolator[Any]].getName, classOf[InterpolatorUDT[Any]].getName)
    UDTRegistration.register(classOf[PrevInterpolator[Any]].getName, classOf[InterpolatorUDT[Any]].getName)
    UDTRegistration.register(classOf[SplineInterpolator].getName, classOf[InterpolatorUDT[Any]].getName)

    // register change points
    UDTRegistration.register(classOf[ChangePointType[Any]].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[EqChangePointType[Any]].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[ContainsChangePointType].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[ContainedInChangePointType].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[StartsWithChangePointType].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[EndsWithChangePointType].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[GTChangePointType].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[GTEChangePointType].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[LTChangePointType].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[LTEChangePointType].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[DivisibleChangePointType].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[AndChangePointType[Any]].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[OrChangePointType[Any]].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[NotChangePointType[Any]].getName, classOf[ChangePointUDT[Any]].getName)
    UDTRegistration.register(classOf[ArrayIndexChangePointType[Any]].getName, classOf[ChangePointUDT[Any]].getName)

    // register combiners
    UDTRegistration.register(classOf[CombinerType[Any]].getName, classOf[CombinerUDT[Any]].getName)
    // Because of erasure, `CombinerUDT[String]`, `CombinerUDT[Double]` and `CombinerUDT[Any]` all
    // yield the same class name, so every combiner maps to one UDT class whatever type argument is
    // written.
    UDTRegistration.register(classOf[ConcatenateCombinerType].getName, classOf[CombinerUDT[String]].getName)
    UDTRegistration.register(classOf[AddCombinerType].getName, classOf[CombinerUDT[Double]].getName)
    UDTRegistration.register(classOf[MultiplyCombinerType].getName, classOf[CombinerUDT[Double]].getName)
    UDTRegistration.register(classOf[MinCombinerType].getName, classOf[CombinerUDT[Any]].getName)
    UDTRegistration.register(classOf[MaxCombinerType].getName, classOf[CombinerUDT[Any]].getName)
    UDTRegistration.register(classOf[AvgCombinerType].getName, classOf[CombinerUDT[Double]].getName)
    UDTRegistration.register(classOf[FirstCombinerType[Any]].getName, classOf[CombinerUDT[Any]].getName)
    UDTRegistration.register(classOf[LastCombinerType[Any]].getName, classOf[CombinerUDT[Any]].getName)

    // register expressions
    UDTRegistration.register(classOf[ExpressionType[Any, Any]].getName, classOf[ExpressionUDT[Any, Any]].getName)
    // As with combiners, the differing type arguments on `ExpressionUDT` erase to one class name,
    // so all expression types share a single UDT.
    UDTRegistration.register(classOf[BooleanExpressionType[Any]].getName, classOf[ExpressionUDT[Double, Boolean]].getName)
    UDTRegistration.register(classOf[DoubleExpressionType[Any]].getName, classOf[ExpressionUDT[Double, Double]].getName)
    UDTRegistration.register(classOf[StringExpressionType[Any]].getName, classOf[ExpressionUDT[String, String]].getName)
    UDTRegistration.register(classOf[IfThenExpressionType[Any, Any]].getName, classOf[ExpressionUDT[Double, Double]].getName)

    // The forecasting model and TRS classes are named by their full package path because the
    // import only brings in the types package.
    UDTRegistration.register(classOf[com.ibm.research.time_series.core.forecasting.ObservationForecastingModel[Any]].getName,
      classOf[ObservationForecastingModelUDT[Any]].getName)

    UDTRegistration.register(classOf[SequenceMatcherType].getName, classOf[MatcherUDT].getName)
    UDTRegistration.register(classOf[ItemSetMatcherType].getName, classOf[MatcherUDT].getName)

    UDTRegistration.register(classOf[com.ibm.research.time_series.core.utils.TRS].getName, classOf[TRSUDT].getName)

    // Function groups are registered after all UDT mappings, so the types are already known when
    // the functions are added.
    CombinerFunctions.register(spark)
    ExpressionFunctions.register(spark)
    DoubleTimeSeriesFunctions.register(spark)
    ForecastingFunctions.register(spark)
    GeneratorFunctions.register(spark)
    InterpolatorFunctions.register(spark)
    ChangePointFunctions.register(spark)
    TimeFunctions.register(spark)
    TimeSeriesAggregateFunctions.register(spark)
    AnyTimeSeriesFunctions.register(spark)
    MatcherFunctions.register(spark)
    StringTimeSeriesFunctions.register(spark)
    TRSFunctions.register(spark)
  }

  /**
   * Encode a user defined type into a byte stream
   * @tparam T type written with Java object serialization
   */
  abstract class TSGenericUDT[T >: Null](implicit ct: ClassTag[T]) extends UserDefinedType[T] {
    /**
     * The stream is closed before `toByteArray` so any buffered bytes are flushed into the array.
     * The result is a one-field row whose only value is the byte array.
     */
    override def serialize(obj: T): Any = {
      val row = new GenericInternalRow(1)

      val os = new ByteArrayOutputStream()
      val output = new ObjectOutputStream(os)
      output.writeObject(obj)
      output.close()

      row.update(0, os.toByteArray)
      row
    }

    /**
     * Only an `InternalRow` datum is handled; any other value causes a `MatchError`. The row must
     * have exactly one field and a non-null binary, otherwise `require` throws
     * `IllegalArgumentException` with the type name.
     */
    override def deserialize(datum: Any): T = {
      datum match {
        case row: InternalRow =>
          require(row.numFields == 1,
            "Deserialize " + typeName + " given row with length " + row.numFields + " but requires length == 1")
          val tsBinary = row.getBinary(0)
          require(tsBinary != null, s"Found empty ts binary in row of ${typeName}.")
          val bis = new ByteArrayInputStream(tsBinary)
          val input = new ObjectInputStream(bis)
          // The cast to `T` is unchecked because of erasure, so a type mismatch surfaces only
          // where the result is used.
          input.readObject().asInstanceOf[T]
      }
    }

    /**
     * This is the runtime class from the `ClassTag`, e.g. the `CombinerType` class name for
     * `CombinerUDT`, whatever its type argument.
     */
    override def typeName: String = ct.runtimeClass.getName

    override def userClass: Class[T] = ct.runtimeClass.asInstanceOf[Class[T]]
  }

  /**
   * Same byte-array scheme as `TSGenericUDT`, but fixed to `AnyTimeSeries`, with the schema
   * defined here instead of in each subclass.
   */
  abstract class TSAnyTimeSeriesUDT extends UserDefinedType[AnyTimeSeries] {
    /**
     * The field is declared non-nullable, matching the `require` in `deserialize` that rejects a
     * null binary.
     */
    override def sqlType: DataType = {
      // Each row is a binary representation of a time series java object
      StructType(StructField("time_series", BinaryType, false) :: Nil)
    }

    override def serialize(obj: AnyTimeSeries): Any = {
      val row = new GenericInternalRow(1)

      val os = new ByteArrayOutputStream()
      val output = new ObjectOutputStream(os)
      output.writeObject(obj)
      output.close()

      row.update(0, os.toByteArray)
      row
    }

    /**
     * It rejects non-row data, wrong field counts and null bytes in the same way as the generic
     * version, then casts the decoded object to `AnyTimeSeries`.
     */
    override def deserialize(datum: Any): AnyTimeSeries = {
      datum match {
        case row: InternalRow =>
          require(row.numFields == 1,
            "Deserialize " + typeName + " given row with length " + row.numFields + " but requires length == 1")
          val tsBinary = row.getBinary(0)
          require(tsBinary != null, s"Found empty ts binary in row of ${typeName}.")
          val bis = new ByteArrayInputStream(tsBinary)
          val input = new ObjectInputStream(bis)

          input.readObject().asInstanceOf[AnyTimeSeries]
      }
    }

    /**
     * The name is fixed to `AnyTimeSeries` for every subclass such as `DoubleAnyTimeSeries`,
     * because one UDT serves them all.
     */
    override def typeName: String = classOf[AnyTimeSeries].getName

    override def userClass: Class[AnyTimeSeries] = classOf[AnyTimeSeries]
  }

  /**
   * Concrete, no-argument class that `register` names for all time series types; the abstract
   * parent cannot itself be instantiated.
   */
  class AnyTimeSeriesUDT extends TSAnyTimeSeriesUDT {}

  /**
   * The struct field name differs per UDT ("combiner", "expression", and so on), but serialization
   * is identical to `TSGenericUDT`.
   */
  class CombinerUDT[T] extends TSGenericUDT[CombinerType[T]] {
    override def sqlType: DataType = {
      // Each row is a binary representation of a combiner object
      StructType(StructField("combiner", BinaryType, false) :: Nil)
    }
  }

  class ExpressionUDT[T, T2] extends TSGenericUDT[ExpressionType[T, T2]] {
    override def sqlType: DataType = {
      // Each row is a binary representation of an expression object
      StructType(StructField("expression", BinaryType, false) :: Nil)
    }
  }

  /**
   * It serves every change point class mapped in `register`, including composite ones such as the
   * And, Or and Not types, provided their contents are Java-serializable.
   */
  class ChangePointUDT[T] extends TSGenericUDT[ChangePointType[T]] {
    override def sqlType: DataType = {
      // Each row is a binary representation of a change point object
      StructType(StructField("changepoint", BinaryType, false) :: Nil)
    }
  }

  /**
   * It serves every interpolator class mapped in `register`, such as fill, nearest, next,
   * previous, linear and spline.
   */
  class InterpolatorUDT[T] extends TSGenericUDT[InterpolatorType[T]] {
    override def sqlType: DataType = {
      // Each row is a binary representation of an interpolator object
      StructType(StructField("interpolator", BinaryType, false) :: Nil)
    }
  }

  /**
   * Double and String specializations with the same schema and serialization as `InterpolatorUDT`;
   * they differ only in the erased type argument.
   */
  class DoubleInterpolatorUDT extends InterpolatorUDT[Double] {}

  class StringInterpolatorUDT extends InterpolatorUDT[String] {}

  /**
   * It wraps the TRS class from the core utilities; its schema field is named "trs".
   */
  class TRSUDT extends TSGenericUDT[com.ibm.research.time_series.core.utils.TRS] {
    override def sqlType: DataType = {
      // Each row is a binary representation of a trs object
      StructType(StructField("trs", BinaryType, false) :: Nil)
    }
  }

  /**
   * The field is named "forecasting_algorithm" although it holds the serialized model object
   * itself.
   */
  class ObservationForecastingModelUDT[T] extends TSGenericUDT[com.ibm.research.time_series.core.forecasting.ObservationForecastingModel[T]] {
    override def sqlType: DataType = {
      // Each row is a binary representation of a univariate forecasting model object
      StructType(StructField("forecasting_algorithm", BinaryType, false) :: Nil)
    }
  }

  /**
   * Sequence and item set matchers both map to this UDT.
   */
  class MatcherUDT extends TSGenericUDT[MatcherType] {
    override def sqlType: DataType = {
      // Each row is a binary representation of a matcher object
      StructType(StructField("matcher", BinaryType, false) :: Nil)
    }
  }

}
