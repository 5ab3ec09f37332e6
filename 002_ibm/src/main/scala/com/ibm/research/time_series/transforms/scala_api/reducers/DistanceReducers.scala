package com.ibm.research.time_series.transforms.scala_api.reducers

import com.ibm.research.time_series.core.observation.Observation
import com.ibm.research.time_series.core.transform.BinaryReducer
import com.ibm.research.time_series.core.utils.Segment

import scala.collection.JavaConverters._

/**
 * Distances between two series as binary reducers: dynamic time warping (free, or held to a
 * Sakoe-Chiba band or an Itakura parallelogram), the pointwise distance without warping, and the
 * shape-based distance (1 - the largest normalised cross-correlation over all shifts).
 */
object DistanceReducers {

  /**
   * The DTW cost of two sequences: the smallest sum of cell costs over monotone paths from (0, 0)
   * to (n-1, m-1), visiting only cells where allowed(i, j).
   */
  private def dtw[T](x: IndexedSeq[Observation[T]], y: IndexedSeq[Observation[T]],
                     cost: (Observation[T], Observation[T]) => Double,
                     allowed: (Int, Int) => Boolean): Double = {
    val n = x.length
    val m = y.length
    if (n == 0 || m == 0) return Double.NaN
    val inf = Double.PositiveInfinity
    val d = Array.fill(n, m)(inf)
    for (i <- 0 until n; j <- 0 until m if allowed(i, j) || (i == 0 && j == 0) || (i == n - 1 && j == m - 1)) {
      val best =
        if (i == 0 && j == 0) 0.0
        else math.min(if (i > 0) d(i - 1)(j) else inf, math.min(if (j > 0) d(i)(j - 1) else inf, if (i > 0 && j > 0) d(i - 1)(j - 1) else inf))
      if (best < inf) d(i)(j) = best + cost(x(i), y(j))
    }
    d(n - 1)(m - 1)
  }

  private def values[T](segment: Segment[T]): IndexedSeq[Observation[T]] = segment.asScala.toIndexedSeq

  private def reducer[T](f: (IndexedSeq[Observation[T]], IndexedSeq[Observation[T]]) => Double): BinaryReducer[T, T, Double] =
    new BinaryReducer[T, T, Double] {
      override def reduceSegment(left: Segment[T], right: Segment[T]): Double = f(values(left), values(right))
    }

  /** the diagonal position of row i in a grid of n rows and m columns */
  private def diagonal(i: Int, n: Int, m: Int): Double = if (n <= 1) 0.0 else i.toDouble * (m - 1) / (n - 1)

  def nonConstraintDtw[T](distanceOp: (Observation[T], Observation[T]) => Double): BinaryReducer[T, T, Double] =
    reducer[T]((x, y) => dtw[T](x, y, distanceOp, (_, _) => true))

  /** the sum of distanceOp over the values paired by position (no warping) */
  def nonTimewarpedDtw[T](distanceOp: (T, T) => Double): BinaryReducer[T, T, Double] =
    reducer[T]((x, y) => x.zip(y).map(p => distanceOp(p._1.getValue, p._2.getValue)).sum)

  /** DTW held to cells at most `constraint` columns from the diagonal */
  def sakoeChibaDtw[T](distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int): BinaryReducer[T, T, Double] =
    reducer[T]((x, y) => dtw[T](x, y, distanceOp, (i, j) => math.abs(j - diagonal(i, x.length, y.length)) <= constraint))

  /**
   * DTW held to a parallelogram around the diagonal: `constraint` columns wide at the row
   * centerOffsetPercentage of the way down, narrowing linearly to the two corners.
   */
  def itakuraParallelogramDtw[T](distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int,
                                 centerOffsetPercentage: Double): BinaryReducer[T, T, Double] =
    reducer[T]((x, y) => {
      val n = x.length
      val center = math.max(1e-9, math.min(n - 1 - 1e-9, centerOffsetPercentage * (n - 1)))
      dtw[T](x, y, distanceOp, (i, j) => {
        val width = if (i <= center) constraint * i / center else constraint * (n - 1 - i) / (n - 1 - center)
        math.abs(j - diagonal(i, n, y.length)) <= math.max(width, 0.5)
      })
    })

  /** the shift of y that best matches x, and 1 - the normalised cross-correlation there */
  private def shapeBased(x: Array[Double], y: Array[Double]): (Seq[Double], Double) = {
    val norm = math.sqrt(x.map(v => v * v).sum) * math.sqrt(y.map(v => v * v).sum)
    if (x.isEmpty || y.isEmpty || norm == 0) return (y.toSeq, Double.NaN)
    val shifts = -(y.length - 1) to (x.length - 1)
    val (bestShift, bestCC) = shifts.map { s =>
      (s, y.indices.map(j => if (j + s >= 0 && j + s < x.length) x(j + s) * y(j) else 0.0).sum / norm)
    }.maxBy(_._2)
    val shifted = x.indices.map(i => if (i - bestShift >= 0 && i - bestShift < y.length) y(i - bestShift) else 0.0)
    (shifted, 1.0 - bestCC)
  }

  private def doubles(segment: Segment[Double]): Array[Double] = segment.asScala.map(_.getValue.doubleValue).toArray

  def sbd(): BinaryReducer[Double, Double, Double] = new BinaryReducer[Double, Double, Double] {
    override def reduceSegment(left: Segment[Double], right: Segment[Double]): Double = shapeBased(doubles(left), doubles(right))._2
  }

  /** the right series shifted to best match the left one (zero-filled), with the distance */
  def sbdWithShift(): BinaryReducer[Double, Double, (Seq[Double], Double)] = new BinaryReducer[Double, Double, (Seq[Double], Double)] {
    override def reduceSegment(left: Segment[Double], right: Segment[Double]): (Seq[Double], Double) = shapeBased(doubles(left), doubles(right))
  }
}
