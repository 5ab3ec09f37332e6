/*
 * Reads daily ticker prices from a tab-separated file into (symbol, epoch millis, price) tuples
 * and turns them into a time-series RDD keyed by symbol. It forecasts every series with a linear
 * model wrapped for Double observations, prints the resulting series, and compares the length of
 * the MS series before and after forecasting.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries;

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD;
import com.ibm.research.time_series.transforms.forecastors.DoubleObservationForecastingModel;
import com.ibm.watson.pm.algorithms.linear.RegularLinear;
import com.ibm.watson.pm.models.ForecastingModel;

import java.io.Serializable;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Encoders;
import org.apache.spark.sql.SparkSession;

import scala.Tuple3;

public class JavaForecastSeriesSample {

    public static void main(String... args) {

        // Runs Spark locally on all cores and sets the compression codec to LZ4 for the session.
        SparkSession session = SparkSession.builder().master("local[*]").appName("java forecasting sample").config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec").getOrCreate();
        ObservationForecastingModel<Double> forecastingModel = new DoubleObservationForecastingModel(new ForecastingModel(new RegularLinear()));
        String inputDataPath = "./samples/src/test/resources/ticker.tsv";
        Dataset<Tuple3<String, Long, Double>> observations = loadObservations(session, inputDataPath);
        JavaTimeSeriesRDD<String, Double> javaRDD = JavaTimeSeriesRDD.fromDataset(observations);
        // The inputs stay unchanged, so the original series can still be collected below for the
        // size comparison.
        JavaTimeSeriesRDD<String, Prediction<Double>> forecastRDD = javaRDD.forecastSeries(10, forecastingModel, 0.99);
        forecastRDD.printTimeSeriesRDD();

        System.out.println("MS size before forecasting:" +javaRDD.collectSeries("MS").size());
        System.out.println("MS size after forecasting:" +forecastRDD.collectSeries("MS").size());
    }



    private static Dataset<Tuple3<String, Long, Double>> loadObservations(SparkSession session, String path) {
        // The file is read with at least 3 partitions. The lambda is cast to an intersection with
        // Serializable so that Spark can ship it to executors.
        JavaRDD<Tuple3<String, Long, Double>> rdd=  session.sparkContext().textFile(path, 3).toJavaRDD().map((Function<String, Tuple3<String, Long, Double>> & Serializable) line -> {
            String[] tokens = line.split("\t");
            // Columns 0 to 2 are year, month and day. Each date is taken as midnight in the
            // machine's default zone, so the epoch millis depend on where the sample runs.
            ZonedDateTime dt = ZonedDateTime.of(Integer.valueOf(tokens[0]), Integer.valueOf(tokens[1]), Integer.valueOf(tokens[2]), 0, 0, 0,0, ZoneId.systemDefault());
            String symbol = tokens[3];
            // A line with fewer than five tab-separated fields or a non-numeric field throws
            // inside the Spark task.
            double price = Double.valueOf(tokens[4]);
            return new Tuple3(symbol, dt.toInstant().toEpochMilli(), price);
        });

        return session.createDataset(rdd.rdd(), Encoders.tuple(Encoders.STRING(), Encoders.LONG(), Encoders.DOUBLE()));
    }
}
