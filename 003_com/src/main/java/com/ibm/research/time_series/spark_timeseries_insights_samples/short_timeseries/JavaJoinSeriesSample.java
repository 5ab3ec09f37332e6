/*
 * Builds two small in-memory series under the same key, left-joins the second onto the first,
 * resamples the joined series every 2 ticks with linear interpolation, and prints the result. The
 * two series share ticks 1, 7, 11 and 16 and differ at the others (3, 12 and 14 against 2, 13 and
 * 15).
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries;

import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD;
import com.ibm.research.time_series.transforms.interpolators.Interpolators;

import java.util.Arrays;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Encoders;
import org.apache.spark.sql.SparkSession;

import scala.Tuple3;

public class JavaJoinSeriesSample {
  

    public static void main(String... args) {

        SparkSession session = SparkSession.builder().master("local[*]").appName("java join sample").config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec").getOrCreate();
        JavaTimeSeriesRDD<String, Double> tsRDD = JavaTimeSeriesRDD.fromDataset(load1(session));
        JavaTimeSeriesRDD<String, Double> tsRDD2 = JavaTimeSeriesRDD.fromDataset(load2(session));
        // Where both series hold a value, the combine lambda adds them, so tick 7 gives 2 + 2 = 4.
        // The three-argument lambda returns 0.0 whatever it is given.
        JavaTimeSeriesRDD<String, Double> joined = tsRDD.leftJoinSeries(tsRDD2, (x, y) -> x + y,
                (past, future, timeTick) -> {
                    return 0.0;
                }).resampleSeries(2L, Interpolators.linear());
        joined.printTimeSeriesRDD();
    }

     /**
      * Tuples are key, tick and value. They are created as raw Tuple3, and the tuple encoder fixes
      * their types as string, long and double.
      */
     static public Dataset<Tuple3<String, Long, Double>> load1(SparkSession session) {
                return  session.createDataset(Arrays.asList(
                new Tuple3 ("key",1L,1D),
                new	Tuple3 ("key",3L,4D),
                new Tuple3 ("key",7L,2D),
                new Tuple3 ("key",11L,3D),
                new Tuple3 ("key",12L,13D),
                new Tuple3 ("key",14L,5D),
                new Tuple3 ("key",16L,6D)
         ), Encoders.tuple(Encoders.STRING(), Encoders.LONG(), Encoders.DOUBLE()));
    }

     /**
      * Same layout as load1. Its values at the shared ticks 1, 7 and 11 equal load1's, while at
      * tick 16 it holds 7 against 6.
      */
     static public Dataset<Tuple3<String, Long, Double>> load2(SparkSession session) {
        return  session.createDataset(Arrays.asList(
          new Tuple3 ("key",1L,1D),
          new	Tuple3 ("key",2L,4D),
          new Tuple3 ("key",7L,2D),
          new Tuple3 ("key",11L,3D),
          new Tuple3 ("key",13L,13D),
          new Tuple3 ("key",15L,5D),
          new Tuple3 ("key",16L,7D)
        ), Encoders.tuple(Encoders.STRING(), Encoders.LONG(), Encoders.DOUBLE()));
    }


}
