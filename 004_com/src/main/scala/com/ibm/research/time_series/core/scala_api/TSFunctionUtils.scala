/*
 * Wraps Scala functions in the core's single-method interfaces, and each wrapper's evaluate or
 * interpolate just calls the wrapped function. The implicit conversions let a plain lambda stand
 * where a unary map or filter function is expected.
 */
package com.ibm.research.time_series.core.scala_api

import com.ibm.research.time_series.core.functions.{BinaryMapFunction, FilterFunction, Interpolator, UnaryMapFunction}
import com.ibm.research.time_series.core.utils.ObservationCollection

import scala.language.implicitConversions

/**
 * Scala functions as the core's function interfaces.
 */
object TSFunctionUtils {

  def uMapFunction[A, B](f: A => B): UnaryMapFunction[A, B] = new UnaryMapFunction[A, B] {
    override def evaluate(in: A): B = f(in)
  }

  def bMapFunction[A, B, C](f: (A, B) => C): BinaryMapFunction[A, B, C] = new BinaryMapFunction[A, B, C] {
    override def evaluate(left: A, right: B): C = f(left, right)
  }

  def filterFunction[T](f: T => Boolean): FilterFunction[T] = new FilterFunction[T] {
    override def evaluate(value: T): Boolean = f(value)
  }

  /**
   * @return interpolator calling f (one observation of history and future); without f it gives null
   */
  def interpolateFunction[V](f: Option[(ObservationCollection[V], ObservationCollection[V], Long) => V]): Interpolator[V] =
    new Interpolator[V] {
      override def interpolate(history: ObservationCollection[V], future: ObservationCollection[V], timeTick: Long): V =
        f match {
          case Some(g) => g(history, future, timeTick)
          // With no function, every gap is filled with null, whatever V is.
          case None => null.asInstanceOf[V]
        }
    }

  /**
   * Only the unary map and filter conversions are implicit, so binary functions and interpolators
   * still need the explicit helpers above.
   */
  implicit def toUnaryMapFunction[A, B](f: A => B): UnaryMapFunction[A, B] = uMapFunction(f)

  implicit def toFilterFunction[T](f: T => Boolean): FilterFunction[T] = filterFunction(f)
}
