/*
 * Chooses k starting centroids for k-means over the series in a Spark RDD by farthest-first
 * traversal. The first series is taken, then each round maps every series to its distance from the
 * nearest seed so far and reduces to the series with the largest such distance. The values RDD is
 * cached because it is counted and then scanned once per round, and it is unpersisted before
 * returning.
 */
package com.ibm.research.time_series.spark_timeseries_ml.clustering.k_means.java_api;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.clustering.k_means.functions.DistanceComputer;
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD;

import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import scala.Tuple2;

/**
 * Seeding for k-means of series.
 */
public class KMeansUtils {

    /**
     * Farthest-first seeds: the first series, then repeatedly the series farthest from all seeds
     * chosen so far, until there are k (or no series are left).
     */
    public static <T> List<ObservationCollection<T>> computeSeedCentroids(JavaTimeSeriesRDD<?, T> tsRDD,
                                                                          DistanceComputer<T> distanceComputer, int k) {
        JavaRDD<ObservationCollection<T>> series = tsRDD.javaRdd().values().cache();
        List<ObservationCollection<T>> seeds = new ArrayList<>();
        long count = series.count();
        if (count > 0) {
            seeds.add(series.first());
        }
        // With fewer series than k, the loop stops when every series has been picked. With k <= 0
        // and a non-empty RDD, one seed is still returned, because the first series is added
        // before this check.
        while (seeds.size() < Math.min(k, count)) {
            // The closure sent to the executors gets this fixed copy rather than the list that
            // grows each round.
            List<ObservationCollection<T>> chosen = new ArrayList<>(seeds);
            Tuple2<ObservationCollection<T>, Double> farthest = series.map(s -> {
                double d = Double.POSITIVE_INFINITY;
                for (ObservationCollection<T> c : chosen) {
                    d = Math.min(d, distanceComputer.compute(s, c));
                }
                return new Tuple2<>(s, d);
            }).reduce((x, y) -> x._2 >= y._2 ? x : y);
            seeds.add(farthest._1);
        }
        series.unpersist();
        return seeds;
    }
}
