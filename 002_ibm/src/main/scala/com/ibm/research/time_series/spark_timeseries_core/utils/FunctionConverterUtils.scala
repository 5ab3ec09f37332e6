/*
 * Converts between Scala function values and the library's functional interfaces by wrapping one
 * inside the other. Each wrapper only forwards its arguments and returns the result unchanged.
 * Interpolators convert in both directions, while unary maps, binary maps and predicates convert
 * only toward the interface types.
 */
package com.ibm.research.time_series.spark_timeseries_core.utils

import com.ibm.research.time_series.core.functions.{BinaryMapFunction, FilterFunction, Interpolator, UnaryMapFunction}
import com.ibm.research.time_series.core.observation.Observation
import com.ibm.research.time_series.core.utils.ObservationCollection

import scala.reflect.ClassTag

object FunctionConverterUtils {

  /**
   * Each call to evaluate runs f again, and nothing is cached between calls.
   */
  def uMapFunctionToJava[INPUT : ClassTag, OUTPUT : ClassTag](f: INPUT => OUTPUT): UnaryMapFunction[INPUT, OUTPUT] = new UnaryMapFunction[INPUT, OUTPUT] {
    override def evaluate(input: INPUT): OUTPUT = f(input)
  }

  def bMapFunctionToJava[INPUT1 : ClassTag, INPUT2: ClassTag, OUTPUT : ClassTag](f: (INPUT1, INPUT2) => OUTPUT): BinaryMapFunction[INPUT1, INPUT2, OUTPUT] = new BinaryMapFunction[INPUT1, INPUT2, OUTPUT] {
    override def evaluate(input1: INPUT1, input2: INPUT2): OUTPUT = f(input1, input2)
  }

  /**
   * The predicate's Boolean result decides the outcome of FilterFunction.evaluate for each
   * element.
   */
  def predicateFunctionToJava[INPUT : ClassTag](f: INPUT => Boolean): FilterFunction[INPUT] = new FilterFunction[INPUT] {
    override def evaluate(t: INPUT): Boolean = f(t)
  }

  /**
   * Returns a closure that holds the interpolator and passes history, future and timestamp to it
   * in that order.
   */
  def  toScalaInterpolate[VALUE](interpolator: Interpolator[VALUE]): (ObservationCollection[VALUE], ObservationCollection[VALUE], Long) => VALUE =
    (x: ObservationCollection[VALUE], y: ObservationCollection[VALUE], z: Long) => interpolator.interpolate(x, y, z)

  /**
   * The reverse of toScalaInterpolate: interpolate simply calls f with the same three arguments.
   */
  def toJavaInterpolate[VALUE](f: (ObservationCollection[VALUE], ObservationCollection[VALUE], Long) => VALUE): Interpolator[VALUE] = new Interpolator[VALUE] {
    override def interpolate(history: ObservationCollection[VALUE], future: ObservationCollection[VALUE], timestamp: Long): VALUE =
      f(history, future, timestamp)
  }
}
