/*
 * Defines serializable predicates over two consecutive values, each wrapping a function that apply
 * calls unchanged. Concrete types fix the test (equality, string containment or affixes, numeric
 * order, divisibility), And/Or/Not combine predicates into a tree evaluated on the same pair, and
 * the array type applies an element predicate at one index of both arrays.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

/**
  * Base class for change point types: a predicate over two consecutive values
  * @tparam T type of the compared values
  */

@SerialVersionUID(4767456471407896024L)
class ChangePointType[T](isChangePointOp : (T, T) => Boolean) extends ((T, T) => Boolean) with Serializable {
  /**
   * Order matters: GT on (5, 3) is true, on (3, 5) false.
   */
  override def apply(v1: T, v2: T): Boolean = isChangePointOp(v1, v2)
}

/**
 * equals is called on t1, so a null first value throws.
 */
case class EqChangePointType[T]() extends ChangePointType[T]((t1, t2) => t1.equals(t2))

case class ContainsChangePointType() extends ChangePointType[String]((s1, s2) => s1.contains(s2))
case class ContainedInChangePointType() extends ChangePointType[String]((s1, s2) => s2.contains(s1))
case class StartsWithChangePointType() extends ChangePointType[String]((s1, s2) => s1.startsWith(s2))
case class EndsWithChangePointType() extends ChangePointType[String]((s1, s2) => s1.endsWith(s2))

case class GTChangePointType() extends ChangePointType[Double]((d1, d2) => d1 > d2)
case class GTEChangePointType() extends ChangePointType[Double]((d1, d2) => d1 >= d2)
case class LTChangePointType() extends ChangePointType[Double]((d1, d2) => d1 < d2)
case class LTEChangePointType() extends ChangePointType[Double]((d1, d2) => d1 <= d2)

/**
 * A zero divisor gives NaN, so the result is false.
 */
case class DivisibleChangePointType() extends ChangePointType[Double]((d1, d2) => d1 % d2 == 0)

/** Boolean op tree **/

case class AndChangePointType[T](c1 : ChangePointType[T], c2 : ChangePointType[T]) extends ChangePointType[T]((t1, t2) => c1(t1, t2) && c2(t1, t2))

/**
 * c2 runs only when c1 is false.
 */
case class OrChangePointType[T](c1 : ChangePointType[T], c2 : ChangePointType[T]) extends ChangePointType[T]((t1, t2) => c1(t1, t2) || c2(t1, t2))

case class NotChangePointType[T](c1 : ChangePointType[T]) extends ChangePointType[T]((t1, t2) => !c1(t1, t2))

/**
 * An index outside either array throws ArrayIndexOutOfBoundsException.
 */
case class ArrayIndexChangePointType[T](v : ChangePointType[T], index : Int) extends ChangePointType[Array[T]]((t1, t2) => v(t1(index), t2(index)))
