/*
 * Gives Scala callers windowed statistical tests over Double series, each forwarding window, step
 * and the test's own settings to the factory of the same name in transformers.stats and casting
 * the result to Scala Double types. The Dickey-Fuller and Ljung-Box members read one series and
 * yield their test objects. The Granger member is a BinaryTransform that takes two Double series.
 */
package com.ibm.research.time_series.transforms.scala_api.transformers

import com.ibm.research.time_series.core.transform.{BinaryTransform, UnaryTransform}
import com.ibm.research.time_series.transforms.transformers
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult
import com.ibm.research.time_series.transforms.transformers.stats.ljung_box.LjungBoxTest

object StatTransformers {
  def augmentedDickeyFuller(window: Long,
                            step: Long,
                            lag: Int,
                            pValue: Double): UnaryTransform[Double, AugmentedDickeyFullerTest] =
    transformers.stats.StatTransformers.augmentedDickeyFuller(window, step, lag, pValue).asInstanceOf[UnaryTransform[Double, AugmentedDickeyFullerTest]]

  /**
   * Window and step are Long while lag is an Int, forwarded in that order.
   */
  def grangerCausality(window: Long, step: Long, lag: Int): BinaryTransform[Double, Double, GrangerTestResult] =
    transformers.stats.StatTransformers.grangerCausality(window, step, lag).asInstanceOf[BinaryTransform[Double, Double, GrangerTestResult]]

  def ljungBox(window: Long, step: Long, numLags: Int, period: Long): UnaryTransform[Double, LjungBoxTest] =
    transformers.stats.StatTransformers.ljungBox(window, step, numLags, period).asInstanceOf[UnaryTransform[Double, LjungBoxTest]]
}
