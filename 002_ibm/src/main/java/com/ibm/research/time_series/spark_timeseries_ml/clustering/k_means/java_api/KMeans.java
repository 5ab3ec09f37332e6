/*
 * Trains k-means models of series on Spark. The two public entry points call train and wrap its
 * result in the matching model type. train loops on the driver: each round it broadcasts the
 * current centroids, lets executors assign and merge series per cluster, and collects the new
 * centroids. A final pass then computes the per-centroid statistics stored in the model.
 */
package com.ibm.research.time_series.spark_timeseries_ml.clustering.k_means.java_api;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.clustering.k_means.containers.ConstraintKMeansModel;
import com.ibm.research.time_series.ml.clustering.k_means.containers.KMeansModel;
import com.ibm.research.time_series.ml.clustering.k_means.containers.NonConstraintKMeansModel;
import com.ibm.research.time_series.ml.clustering.k_means.functions.WeightedSumFunction;
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD;
import com.ibm.research.time_series.transforms.reducers.similarity.dtw.algorithm.IObjectDistanceCalculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.broadcast.Broadcast;
import scala.Tuple2;

/**
 * K-means over series on Spark. Each round assigns every series to its nearest centroid and moves
 * each centroid to the mean of its members, folded observation by observation (in order) with the
 * weighted sum, the weights being member counts. Training stops after maxIterations rounds or when
 * no centroid moved by minShiftDistance or more. A centroid without members stays where it is.
 */
public class KMeans {

    public static <V> ConstraintKMeansModel<V> trainConstraint(JavaTimeSeriesRDD<?, V> tsRDD,
                                                               IObjectDistanceCalculator<V> distanceCalculator,
                                                               WeightedSumFunction<V> weightedSum,
                                                               List<ObservationCollection<V>> initialCentroids,
                                                               int maxIterations, double minShiftDistance) {
        // Wraps the value-by-value distance so that training and the returned model's score use
        // the same measure.
        BinaryMapFunction<ObservationCollection<V>, ObservationCollection<V>, Double> distance =
                (a, b) -> ConstraintKMeansModel.pointwiseDistance(distanceCalculator, a, b);
        Result<V> r = train(tsRDD, distance, weightedSum, initialCentroids, maxIterations, minShiftDistance);
        return new ConstraintKMeansModel<>(distanceCalculator, r.centroids, r.intra, r.inter, r.silhouette, r.distribution);
    }

    public static <V> NonConstraintKMeansModel<V> trainNonConstraint(JavaTimeSeriesRDD<?, V> tsRDD,
                                                                     BinaryMapFunction<ObservationCollection<V>, ObservationCollection<V>, Double> distance,
                                                                     WeightedSumFunction<V> weightedSum,
                                                                     List<ObservationCollection<V>> initialCentroids,
                                                                     int maxIterations, double minShiftDistance) {
        Result<V> r = train(tsRDD, distance, weightedSum, initialCentroids, maxIterations, minShiftDistance);
        return new NonConstraintKMeansModel<>(distance, r.centroids, r.intra, r.inter, r.silhouette, r.distribution);
    }

    /**
     * Holds the centroids plus four lists filled in centroid order, with entry c belonging to
     * centroid c.
     */
    private static class Result<V> {
        List<ObservationCollection<V>> centroids;
        List<Double> intra = new ArrayList<>(), inter = new ArrayList<>(), silhouette = new ArrayList<>(), distribution = new ArrayList<>();
    }

    /** the weighted sum of two series, observation by observation in order, at the first one's ticks */
    private static <V> ObservationCollection<V> combine(ObservationCollection<V> a, double wa, ObservationCollection<V> b, double wb,
                                                         WeightedSumFunction<V> weightedSum) {
        TSBuilder<V> builder = new TSBuilder<>();
        // Stops at the shorter series and keeps a's ticks. With a three long and b two long, the
        // result has two observations at a's first two ticks.
        Iterator<Observation<V>> it = b.iterator();
        for (Observation<V> o : a) {
            if (!it.hasNext()) break;
            builder.add(o.getTimeTick(), weightedSum.apply(o.getValue(), it.next().getValue(), wa, wb));
        }
        return builder.result();
    }

    private static <V> Result<V> train(JavaTimeSeriesRDD<?, V> tsRDD,
                                       BinaryMapFunction<ObservationCollection<V>, ObservationCollection<V>, Double> distance,
                                       WeightedSumFunction<V> weightedSum,
                                       List<ObservationCollection<V>> initialCentroids,
                                       int maxIterations, double minShiftDistance) {
        // Cached because every round and the final statistics pass reread it; it is unpersisted
        // once the statistics are collected.
        JavaRDD<ObservationCollection<V>> series = tsRDD.javaRdd().values().cache();
        List<ObservationCollection<V>> centroids = new ArrayList<>(initialCentroids);
        // With maxIterations of zero or less the loop never runs, and the initial centroids are
        // returned unchanged.
        for (int iteration = 0; iteration < maxIterations; iteration++) {
            // Broadcast anew each round because centroids changes. The ClassTag is needed to call
            // Scala's broadcast from Java.
            Broadcast<List<ObservationCollection<V>>> current = series.context().broadcast(centroids,
                    scala.reflect.ClassTag$.MODULE$.apply(List.class));
            // Each series is keyed by its nearest centroid with weight 1.0. reduceByKey merges
            // partial clusters by their weights and adds the weights, so the member count rides
            // along. Example: merging s1 and s2 gives weight 2.0, and merging that with s3 gives
            // 3.0.
            Map<Integer, Tuple2<ObservationCollection<V>, Double>> means = series
                    .mapToPair(s -> new Tuple2<>(KMeansModel.nearest(s, current.value(), distance), new Tuple2<>(s, 1.0)))
                    .reduceByKey((x, y) -> new Tuple2<>(combine(x._1, x._2, y._1, y._2, weightedSum), x._2 + y._2))
                    .collectAsMap();
            // Starts from a copy of the old centroids, so a cluster absent from means, one with no
            // members, keeps its centroid.
            List<ObservationCollection<V>> next = new ArrayList<>(centroids);
            boolean moved = false;
            for (Map.Entry<Integer, Tuple2<ObservationCollection<V>, Double>> e : means.entrySet()) {
                next.set(e.getKey(), e.getValue()._1);
                // A centroid counts as moved if its shift is at least minShiftDistance. With
                // minShiftDistance 0 and non-negative distances, any cluster with members counts
                // as moved, so training runs all maxIterations rounds.
                if (distance.evaluate(centroids.get(e.getKey()), e.getValue()._1) >= minShiftDistance) {
                    moved = true;
                }
            }
            centroids = next;
            if (!moved) break;
        }
        Result<V> result = new Result<>();
        result.centroids = centroids;
        // A final copy is needed because centroids is reassigned in the loop, and the lambda below
        // can only capture an effectively final variable.
        final List<ObservationCollection<V>> fin = centroids;
        int k = fin.size();
        // per series: own cluster, distance to it, distance to the nearest other centroid
        List<double[]> stats = series.map(s -> {
            int own = KMeansModel.nearest(s, fin, distance);
            double a = distance.evaluate(s, fin.get(own)), b = Double.POSITIVE_INFINITY;
            for (int i = 0; i < fin.size(); i++) {
                if (i != own) b = Math.min(b, distance.evaluate(s, fin.get(i)));
            }
            // own is stored as a double to fit the array and cast back below. stats holds one
            // three-value array per series on the driver; b stays infinite when there is only one
            // centroid.
            return new double[]{own, a, b};
        }).collect();
        series.unpersist();
        for (int c = 0; c < k; c++) {
            double sumA = 0, sumS = 0;
            int n = 0;
            for (double[] st : stats) {
                if ((int) st[0] == c) {
                    n++;
                    sumA += st[1];
                    double max = Math.max(st[1], st[2]);
                    // Silhouette of one series is (b - a) / max(a, b); e.g. a = 1, b = 3 gives
                    // 0.667. It is taken as 0 when both distances are 0 or no other centroid
                    // exists.
                    sumS += max == 0 || Double.isInfinite(st[2]) ? 0 : (st[2] - st[1]) / max;
                }
            }
            double nearestOther = Double.POSITIVE_INFINITY;
            for (int i = 0; i < k; i++) {
                // The inter-cluster value is the distance from centroid c to its nearest other
                // centroid; it is infinite when k is 1.
                if (i != c) nearestOther = Math.min(nearestOther, distance.evaluate(fin.get(c), fin.get(i)));
            }
            // Clusters without members get 0 for intra distance and silhouette. distribution is
            // the member share (3 of 12 series gives 0.25), and 0 when there are no series.
            result.intra.add(n == 0 ? 0.0 : sumA / n);
            result.inter.add(nearestOther);
            result.silhouette.add(n == 0 ? 0.0 : sumS / n);
            result.distribution.add(stats.isEmpty() ? 0.0 : n * 1.0 / stats.size());
        }
        return result;
    }
}
