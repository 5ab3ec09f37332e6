/*
 * Runs each sample's main through SampleRunner.run and checks that the returned text contains a
 * known fragment of that sample's output. The Java samples are called with no arguments, the Scala
 * ones with an empty array.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples

import com.ibm.research.time_series.spark_timeseries_insights_samples.SampleRunner.run
import com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries._
import com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries._
import org.junit.Assert.assertTrue
import org.junit.Test

/** The 004 and 003 samples on the files under samples/src/test/resources. */
class Samples004Test {
  /**
   * On failure, the message shows the missing text and the first 2000 characters of the output.
   */
  private def has(out: String, text: String): Unit = assertTrue(s"no '$text' in:\n${out.take(2000)}", out.contains(text))

  private val args = Array[String]()

  /**
   * The join sample's output must hold this left value with a right value present.
   */
  @Test def join(): Unit = has(run(JoinSample.main(args)), "TimeStamp: 1434135600000 Value: (14.98832183908046,Some(")

  @Test def map(): Unit = has(run(MapSample.main(args)), "(99,101.0)")

  @Test def combine(): Unit = has(run(CombineSeriesSample.main(args)), "MS:")

  @Test def distance(): Unit = has(run(DistanceTransformSample.main(args)), "AAPL:")

  /**
   * The forecasting sample must report the series size before and after, and a prediction at tick
   * 119.
   */
  @Test def forecasting(): Unit = {
    val out = run(ForecastingSeriesSample.main(args))
    has(out, "original size:100")
    has(out, "TimeStamp: 119 Value: Prediction(")
    has(out, "final size:20")
  }

  @Test def joinSeries(): Unit = has(run(JoinSeriesSample.main(args)), "TimeStamp: 1 Value: 0.99")

  @Test def statistics(): Unit = has(run(MapSeriesValueSample.main(args)), "count: 40")

  @Test def pairwise(): Unit = has(run(NCrossTransformSample.main(args)), "(IBM,MS):")

  @Test def javaForecast(): Unit = {
    val out = run(JavaForecastSeriesSample.main())
    has(out, "MS size before forecasting:40")
    has(out, "MS size after forecasting:10")
  }

  @Test def javaJoin(): Unit = has(run(JavaJoinSeriesSample.main()), "key : TimeStamp: 1 Value: 2.0,TimeStamp: 3 Value: 4.0")
}
