/*
 * Spark utilities for mining sequences of item sets in time series, all of which test matches
 * through a supplied SequenceMatcher. They count in how many series a sequence or each of its
 * prefixes matches, turn the prefix counts of two datasets into lift ratios, and cut short
 * subsequences out of sequences around lift peaks. They also compute inter-arrival statistics for
 * frequent subsequences after pruning the ones contained in others, and greedily group a model's
 * discriminatory subsequences by incremental coverage. getLiftLists depends on
 * getBinaryCountLists, getStatistics prunes on the driver with removeDuplicateSubSequences before
 * its distributed pass, and groupSequencesInModel scores collected per-series BitSets with the Map
 * overload of incrementalCoverage.
 */
package com.ibm.research.time_series.spark_timeseries_ml.sequence_mining;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequence;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceGroup;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceModel;
import com.ibm.research.time_series.ml.sequence_mining.containers.FrequentSubSequenceStatistics;
import com.ibm.research.time_series.ml.sequence_mining.containers.InterArrivalStatistics;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;
import com.ibm.research.time_series.ml.sequence_mining.containers.SubSequencePeak;
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatcher;
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD;
import com.ibm.research.time_series.transforms.transformers.math.MathTransformers;
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;

import scala.Tuple2;

public class SequenceMiningUtils {
    /**
     * returns a map, where the key is a sequence (list of itemsets), and the value is a list
     * of doubles, where the i'th element in the list is the number of time series in which
     * the prefix of the sequence ending at index i matched.
     * 
     * Depending on what freqSeq is, you can get different type of information.
     * If freqSeq is all frequent subsequences, then this code will compute the
     * (binary) count per subsequence.
     * If freqSeq is is all contiguous subsequences of a (all) sequence(s), this method
     * will compute the (binary) count of the maximal prefix (whole sequence), as well
     * as the (binary) count of it's subprefixes
     * 
     */
    private static <K, V> Map<List<ItemSet<V>>, List<Double>> getBinaryCountLists(
            JavaTimeSeriesRDD<K, ItemSet<V>> tsRDD, SequenceMatcher<V> sequenceMatcher,
                    final List<List<ItemSet<V>>> freqSeq) {
        
        // Each series becomes a map from every sequence in freqSeq to a 0/1 vector over its
        // prefixes, and aggregate adds these vectors element-wise. For example, if prefix [a]
        // matches in three series and [a,b] matches in one, the result for that key is [3.0, 1.0].
        return tsRDD.javaRdd().map(
                series -> freqSeq.stream().map(itemSets -> {
                    List<Double> foundList = new ArrayList<>();

                    // Prefix i covers itemSets[0..i], so vector index i means the prefix of length
                    // i+1.
                    for (int i = 0; i < itemSets.size(); i++) {
                        ItemSetSequence<V> iss = new ItemSetSequence<>(
                                new ArrayList<>(itemSets.subList(0, i + 1)));

                        ObservationCollection<ItemSet<V>> matches = sequenceMatcher.matches(iss,
                                series._2);
                        // A null result from the matcher is read as no match, and any non-null
                        // collection counts once, however many occurrences it holds.
                        foundList.add(matches != null ? 1.0 : 0.0);
                    }
                    // Collectors.toMap throws IllegalStateException if freqSeq holds the same
                    // sequence twice, so the keys must be distinct.
                    return new Tuple2<>(itemSets, foundList);
                }).collect(Collectors.toMap(x -> x._1, x -> x._2)))
                .aggregate(new HashMap<List<ItemSet<V>>, List<Double>>(), (agg, cur) -> {
                    // The accumulator is copied instead of mutated, so each step returns a fresh
                    // map.
                    HashMap<List<ItemSet<V>>, List<Double>> res1 = new HashMap<>(agg);
                    for (java.util.Map.Entry<List<ItemSet<V>>, List<Double>> entry : cur
                            .entrySet()) {
                        if (res1.containsKey(entry.getKey())) {
                            List<Double> countResList = new ArrayList<>();
                            for (int i = 0; i < entry.getValue().size(); i++) {
                                // The same key always comes from the same sequence, so both
                                // vectors have the same length and can be summed index by index.
                                countResList.add(entry.getValue().get(i) + res1.get(entry.getKey()).get(i));
                            }
                            res1.replace(entry.getKey(), countResList);
                        } else {
                            res1.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                        }
                    }
                    return res1;
                }, (agg1, agg2) -> {
                    // The combiner merges the maps from two partitions with the same element-wise
                    // sum as the sequence step.
                    HashMap<List<ItemSet<V>>, List<Double>> res1 = new HashMap<>(agg1);
                    for (java.util.Map.Entry<List<ItemSet<V>>, List<Double>> entry : agg2
                            .entrySet()) {
                        if (res1.containsKey(entry.getKey())) {
                            List<Double> countResList = new ArrayList<>();
                            for (int i = 0; i < entry.getValue().size(); i++) {
                                countResList.add(entry.getValue().get(i) + res1.get(entry.getKey()).get(i));
                            }
                            res1.replace(entry.getKey(), countResList);
                        } else {
                            res1.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                        }
                    }
                    return res1;
                });
    }
    /**
     * Lift for each prefix is its coverage in the left dataset divided by its coverage in the
     * right one. For example, a prefix matched by 30 of 100 left series and 10 of 200 right series
     * gives 0.3 / 0.05 = 6.0. The arithmetic is in double, so zero right coverage yields Infinity,
     * or NaN when left coverage is also zero, rather than an exception.
     */
    public static <K, V> Map<List<ItemSet<V>>, List<Double>> getLiftLists(
            SequenceMatcher<V> sequenceMatcher,
            JavaTimeSeriesRDD<K, ItemSet<V>> tsRDDLeft, JavaTimeSeriesRDD<K, ItemSet<V>> tsRDDRight,
                    final List<List<ItemSet<V>>> freqSeq) {

        final Map<List<ItemSet<V>>, List<Double>> leftCounts = getBinaryCountLists(tsRDDLeft,
                sequenceMatcher, freqSeq);
        // Each count, like each getBinaryCountLists call, runs its own Spark job over the RDD.
        final long leftCount = tsRDDLeft.javaRdd().count();

        final Map<List<ItemSet<V>>, List<Double>> rightCounts = getBinaryCountLists(tsRDDRight,
                sequenceMatcher, freqSeq);
        final long rightCount = tsRDDRight.javaRdd().count();

        Map<List<ItemSet<V>>, List<Double>> liftMap = leftCounts.entrySet().stream().map(entry -> {
            List<ItemSet<V>> key = entry.getKey();
            List<Double> value = new ArrayList<>();

            for (int i = 0; i < entry.getValue().size(); i++) {
                double coverageLeft = entry.getValue().get(i) * 1.0 / (leftCount * 1.0);
                // Both count maps are built from the same freqSeq, so the right map is looked up
                // with the left map's keys.
                double coverageRight = rightCounts.get(key).get(i) * 1.0 / (rightCount * 1.0);
                value.add(coverageLeft / coverageRight);
            }

            return new Tuple2<>(key, value);
        }).collect(Collectors.toMap(x -> x._1, x -> x._2));

        return liftMap;
    }

    /**
     * Each lift list is treated as a time series with the prefix index as its tick. Every detected
     * peak at tick t yields the three-itemset window key[t-1..t+1]. Identical windows from any
     * list are then merged, and each window's occurrence count is kept.
     */
    public static <V> List<SubSequencePeak<V>> getSubSequencePeaks(
            Map<List<ItemSet<V>>, List<Double>> liftSequenceMap) {
        return liftSequenceMap.entrySet().stream().flatMap(entry -> {
            List<ItemSet<V>> key = entry.getKey();
            List<Double> value = entry.getValue();

            // Peaks are found by the library's detectPeaks transformer, and the tick of each
            // returned observation is used as an index into key.
            ObservationCollection<Double> peaks = TimeSeries.list(value)
                    .transform(MathTransformers.<Double, Double>detectPeaks(Peaks.PEAK)).collect();
            if (peaks.isEmpty()) {
                // without a peak, fall back to the largest jump in lift
                Optional<Observation<Double>> maxDiff = TimeSeries.list(value)
                        .transform(MathTransformers.<Double>difference()).collect().stream()
                        .max(Comparator.comparing(x -> x.getValue()));
                if (maxDiff.isPresent()) {
                    // The fallback window is two itemsets, the one at the tick of the largest
                    // difference and the one before it.
                    int indexMax = (int) maxDiff.get().getTimeTick();
                    return Stream.of(new ItemSetSequence<>(
                            new ArrayList<>(key.subList(indexMax - 1, indexMax + 1))));
                } else {
                    // This branch is reached only when the difference series is empty, and the
                    // entry then adds nothing.
                    return Stream.empty();
                }
            }

            return peaks.stream().map(
                    o -> new ItemSetSequence<>(new ArrayList<>(key.subList((int) o.getTimeTick() - 1,
                            (int) o.getTimeTick() + 2))));

        }).collect(Collectors.groupingBy(x -> x.itemsets)).entrySet().stream().map(entry -> {
            // numOccurrences is how many peak or fallback windows produced this exact itemset
            // list.
            int numOccurrences = entry.getValue().size();
            ItemSetSequence<V> sequence = new ItemSetSequence<>(entry.getKey());

            return new SubSequencePeak<>(sequence, numOccurrences);
        }).collect(Collectors.toList());
    }

    /**
     * Every series emits one (key, matched) pair for every key, so a key matched nowhere still
     * appears with a count of 0, provided the RDD has at least one series.
     */
    public static <K, V> JavaPairRDD<List<ItemSet<V>>, Long> binaryCount(
            JavaTimeSeriesRDD<K, ItemSet<V>> tsRDD, List<List<ItemSet<V>>> keys,
                    SequenceMatcher<V> sequenceMatcher) {
        return tsRDD.javaRdd().flatMapToPair(series -> {
            return keys.stream().map(key -> {
                return new Tuple2<List<ItemSet<V>>, Boolean>(key,
                        sequenceMatcher.matches(new ItemSetSequence<V>(key), series._2) != null);
            }).iterator();
        }).aggregateByKey(0L, (acc, isMatch) -> isMatch ? acc + 1L : acc, (acc1, acc2) -> acc1 + acc2)
                .mapToPair(x -> new Tuple2<List<ItemSet<V>>, Long>(x._1, x._2));
    }

    /**
     * Compares every pair of sequences, which makes up to n*(n-1) matcher calls. A sequence is
     * dropped when it matches inside some other sequence laid out as a series on consecutive
     * ticks. If two distinct sequences match inside each other, only the first one visited is
     * marked, because marked sequences are skipped as containers and so the second survives.
     */
    public static <V> List<Tuple2<List<ItemSet<V>>, Long>> removeDuplicateSubSequences(
            List<Tuple2<List<ItemSet<V>>, Long>> sequences, SequenceMatcher<V> sequenceMatcher) {
        Set<List<ItemSet<V>>> markedForRemoval = new HashSet<>();
        
        int totalLength = sequences.size();
        int count = 0;
        int percInt = 0;
        long startTime = System.currentTimeMillis();
        System.out.println("number of sequences generated before removal: " + sequences.size());
        for (Tuple2<List<ItemSet<V>>, Long> sequenceI : sequences) {
            // Prints progress in steps of 10 percent. With 50 sequences, "0.." is printed at count
            // 1 (2%) and "10.." at count 6 (12%).
            double percentage = count * 1.0 / totalLength * 100.0;
            if (percentage > 10 * percInt) {
                System.out.print("" + (percInt * 10) + "..");
                percInt++;
            }
            for (Tuple2<List<ItemSet<V>>, Long> sequenceJ : sequences) {
                // Equal lists are skipped, so repeated entries of one sequence never remove each
                // other.
                if (sequenceI._1.equals(sequenceJ._1) || markedForRemoval.contains(sequenceJ._1)) {
                    continue;
                }

                // The container's itemsets are placed at ticks 0, 1, 2, and so on, so that the
                // matcher can search them like any series.
                TSBuilder<ItemSet<V>> tsBuilder = Observations.newBuilder();
                long ts = 0;
                for (ItemSet<V> sv : sequenceJ._1) {
                    tsBuilder.add(ts, sv);
                    ts++;
                }
                if (sequenceMatcher.matches(new ItemSetSequence<>(sequenceI._1),
                        tsBuilder.result()) != null) {
                    markedForRemoval.add(sequenceI._1);
                    // One containing sequence is enough, so the scan for this sequence stops here.
                    break;
                }
            }
            count++;
        }
        long endTime = System.currentTimeMillis();

        // The filter keeps the original order and each survivor's count.
        List<Tuple2<List<ItemSet<V>>, Long>> result = sequences.stream()
                .filter(sequence -> !markedForRemoval.contains(sequence._1))
                .collect(Collectors.toList());

        System.out.println();
        System.out.println("removals finished in: " + (endTime - startTime));
        System.out.println("number of sequences generated after removal: " + result.size());

        return result;
    }

    /**
     * Collects freqSeq to the driver and prunes contained sequences there. Then, for each series
     * and each remaining key that matches, it builds the gaps between consecutive match ticks and
     * merges them per key with FrequentSubSequenceStatistics.update. Keys that match no series are
     * missing from the result.
     */
    public static <K, V> JavaPairRDD<List<ItemSet<V>>, FrequentSubSequenceStatistics> getStatistics(
            JavaRDD<Tuple2<List<ItemSet<V>>, Long>> freqSeq,
            JavaTimeSeriesRDD<K, ItemSet<V>> timeSeriesRDD, SequenceMatcher<V> sequenceMatcher) {
        long tsCount = timeSeriesRDD.javaRdd().count();

        List<Tuple2<List<ItemSet<V>>, Long>> keys = removeDuplicateSubSequences(freqSeq.collect(),
                sequenceMatcher);

        return timeSeriesRDD.javaRdd().flatMapToPair(series -> {
            return keys.stream().flatMap(key -> {
                ObservationCollection<ItemSet<V>> matches = sequenceMatcher
                        .matches(new ItemSetSequence<>(key._1), series._2);
                if (matches != null) {
                    // Match ticks are taken in the collection's order. Ticks 2, 5 and 9 give the
                    // gaps 3 and 4.
                    List<Long> timestamps = new ArrayList<>(matches.toCollection()).stream().map(o -> o.getTimeTick())
                            .collect(Collectors.toList());
                    List<InterArrivalStatistics> iasList = new ArrayList<>(timestamps.size() - 1);

                    for (int i = 0; i < timestamps.size() - 1; i++) {
                        long time = timestamps.get(i + 1) - timestamps.get(i);
                        // Each gap becomes a one-sample InterArrivalStatistics built from that
                        // single value, which update then combines across series.
                        iasList.add(new InterArrivalStatistics(time, time, time, 1, time, 0));
                    }

                    return Stream.of(new Tuple2<List<ItemSet<V>>, FrequentSubSequenceStatistics>(
                            key._1, new FrequentSubSequenceStatistics(tsCount, iasList, key._2, 1)));
                }
                return Collections.<Tuple2<List<ItemSet<V>>, FrequentSubSequenceStatistics>>emptyList()
                        .stream();
            }).collect(Collectors.toList()).iterator();
        }).aggregateByKey(new FrequentSubSequenceStatistics(tsCount, null, -1, -1),
                FrequentSubSequenceStatistics::update, FrequentSubSequenceStatistics::update);
    }

    /**
     * Greedy grouping. Sequences are sorted by lift in descending order. The best unused sequence
     * becomes a seed, and every later unused sequence whose incremental coverage over the seed is
     * at or below threshold is absorbed into its cluster together with that coverage. The first
     * later sequence not absorbed becomes the next seed. Every index below the current seed is
     * already used, so the loop ends once all sequences are placed.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> List<DiscriminatorySubSequenceGroup<V>> groupSequencesInModel(DiscriminatorySubSequenceModel<V> model,
            JavaTimeSeriesRDD<K, ItemSet<V>> tsRDD1,
                    SequenceMatcher<V> sequenceMatcher, double threshold) {
        
        
        List<DiscriminatorySubSequenceGroup<V>> result = new ArrayList<>();

        List<DiscriminatorySubSequence<V>> dssList = model.discriminatorySubSequences.stream()
                .sorted(Comparator.comparingDouble(x -> ((DiscriminatorySubSequence<V>)x).statistics.lift()).reversed())
                .collect(Collectors.toList());

        // reduceSeries returns one BitSet per series, in which bit i is set when dssList[i]
        // matches. collectAsMap brings them to the driver so each coverage test runs locally.
        Map<K, BitSet> matches = tsRDD1.<BitSet>reduceSeries(series -> {
            BitSet bitResult = new BitSet(dssList.size());
            for (int i = 0; i < dssList.size(); i++) {
                bitResult.set(i, sequenceMatcher
                        .matches(dssList.get(i).sequence, series) != null);
            }

            return bitResult;
        }).collectAsMap();

        Set<Integer> alreadyUsed = new HashSet<>();

        int seed = 0;

        while (alreadyUsed.size() != dssList.size()) {
            List<Pair<DiscriminatorySubSequence<V>, Double>> cluster = new ArrayList<>();

            DiscriminatorySubSequence<V> seedSequence = dssList.get(seed);
            alreadyUsed.add(seed);
            int seedIndex = seed;

            boolean foundNextSeed = false;
            for (int i = seed + 1; i < dssList.size(); i++) {
                if (!alreadyUsed.contains(i)) {
                    DiscriminatorySubSequence<V> currentSequence = dssList.get(i);
                    // matches is a collected Map here, so this call resolves to the Map overload
                    // rather than the RDD one.
                    double incrementalCoverage = incrementalCoverage(matches, seedIndex, i);

                    // For example, with threshold 0.1 and 100 series, a candidate matched in 15
                    // series, 12 of which the seed also matches, scores 3/100 = 0.03 and is
                    // absorbed.
                    if (incrementalCoverage <= threshold) {
                        alreadyUsed.add(i);
                        cluster.add(new Pair<>(currentSequence, incrementalCoverage));
                    } else if (!foundNextSeed) {
                        // Later sequences that are not absorbed stay unused and are considered
                        // again under the next seed.
                        seed = i;   // first sequence not absorbed becomes the next seed
                        foundNextSeed = true;
                    }
                }
            }
            
            result.add(new DiscriminatorySubSequenceGroup<>(seedSequence, cluster));
        }

        return result;
    }

    // fraction of series matched by the sequence at sequenceIndex but not by the one at seedIndex
    private static <K> double incrementalCoverage(JavaPairRDD<K, BitSet> matches,
            int seedIndex, int sequenceIndex) {
        // Runs two Spark jobs, one for the count and one for the aggregate. With no series the
        // double division yields NaN.
        long size = matches.count();

        double countMatches = matches.aggregate(0.0, (agg, cur) -> {
            BitSet currentBitSet = cur._2;
            return (!currentBitSet.get(seedIndex)) && currentBitSet.get(sequenceIndex) ? agg + 1.0
                    : agg;
        }, (agg1, agg2) -> agg1 + agg2);

        return countMatches / size;
    }

    // fraction of series matched by the sequence at sequenceIndex but not by the one at seedIndex
    private static <K> double incrementalCoverage(Map<K, BitSet> matchesCollected,
            int seedIndex, int sequenceIndex) {
        // With an empty map this divides 0.0 by 0 and returns NaN. NaN never passes the threshold
        // test, so nothing is absorbed.
        long size = matchesCollected.size();

        long countMatches = matchesCollected.values().stream().parallel().filter(bitSet -> {
            return (!bitSet.get(seedIndex)) && bitSet.get(sequenceIndex);
        }).count();

        return countMatches * 1.0 / size;
    }
    
    /**
     * Checks the default Hadoop FileSystem from a fresh Configuration first, then the local file
     * system. If the Hadoop lookup throws IOException, the stack trace is printed and only the
     * local check decides.
     */
    public static boolean dirExists(String dir) {
        Configuration hadoopConf = new Configuration();
        try {
            FileSystem fs = FileSystem.get(hadoopConf);
            if (fs.exists(new Path(dir)) && fs.isDirectory(new Path(dir))) {
                return true;
            }    
            
            File file = new File(dir);
            return file.exists() && file.isDirectory();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new File(dir).exists() && new File(dir).isDirectory();
    }

    /**
     * Creates the file through the default Hadoop FileSystem, whose create(Path) overwrites an
     * existing file. If that throws, it falls back to a local FileOutputStream. When both fail the
     * stack traces are printed and null is returned, so callers must check for null.
     */
    public static OutputStream pathToOutputStream(String path) {
        Configuration hadoopConf = new Configuration();
        FSDataOutputStream result = null;
        try {
            FileSystem fs = FileSystem.get(hadoopConf);
            Path outFile = new Path(path);
            result = fs.create(outFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (result != null) {
            return result;
        } else {
            FileOutputStream res2 = null;
            try {
                res2 = new FileOutputStream(new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return res2;
             
        }
    }
}
