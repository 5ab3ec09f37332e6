/*
 * Reads tab-separated ticker rows as (symbol, epoch millis, price) tuples and builds a
 * TimeSeriesRDD from them. It adds a random number in [0, 1) to every value. It then prints the
 * series, each collected key with its values, and the describe() output.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import java.time.{ZoneId, ZonedDateTime}

import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import org.apache.spark.sql.{Dataset, Encoders, SparkSession}
import collection.JavaConverters._

object MapSeriesValueSample {

  def main(args: Array[String]): Unit = {

    val session = SparkSession.builder()
      .master("local[*]")
      .appName("map series value sample")
      .config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
      .getOrCreate()

    import session.sqlContext.implicits._

    // Math.random() is drawn once per observation, so each run prints different values.
    val tsRDD = TimeSeriesRDD.fromDataset(loadObservations(session,"./samples/src/test/resources/ticker.tsv")).map(obs=>obs+Math.random())

    tsRDD.print()

    tsRDD
      .collect()
      .foreach{entry=>
        println(entry._1);
        println(entry._2.asScala.foreach(x=>print(x)))}

    tsRDD.describe.collect().foreach(println(_))
  }

  def loadObservations(sparkSession: SparkSession, path: String): Dataset[(String,Long,Double)] = {
    val rowRdd = sparkSession.sparkContext.textFile(path).map { line =>
      val tokens = line.split('\t')
      // Tokens are year, month, day, symbol and price. The date becomes midnight in the JVM's
      // default zone, so the same file gives different millis on hosts in other zones.
      val dt = ZonedDateTime.of(tokens(0).toInt, tokens(1).toInt, tokens(2).toInt, 0, 0, 0, 0, ZoneId.systemDefault)
      val symbol = tokens(3)
      val price = tokens(4).toDouble
      (symbol,java.sql.Timestamp.from(dt.toInstant).getTime,price)
    }
    sparkSession.createDataset(rowRdd)(Encoders.tuple(Encoders.STRING, Encoders.scalaLong, Encoders.scalaDouble))
  }

}
