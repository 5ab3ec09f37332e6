/*
 * Streams text lines from one or more files into a pull-based multi-series reader, through a
 * background reader thread and a bounded queue. When sorting is requested, the constructor first
 * splits the input into partitions by time tick using a histogram partitioner. It then sorts each
 * partition file and reads the sorted files in partition-index order, deleting them as it goes;
 * otherwise the caller's files are read as given. The reader thread is created in the constructor
 * and started by the first poll. It appends lines to lineQueue and waits on notEmpty while the
 * queue is full; poll returns an iterator that drains the queue under the lock and signals the
 * thread once the queue is empty.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.Utils;
import com.ibm.research.time_series.core.io.partitioner.Histogram;
import com.ibm.research.time_series.core.io.partitioner.HistogramTimeSeriesPartitioner;
import com.ibm.research.time_series.core.io.partitioner.TSPartitionerUtils;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class FilePullStreamMultiTimeSeriesReader<K, T> extends PullStreamMultiTimeSeriesReader<String, K, T> {

    /**
     * Turns one line into an optional key and observation; when sorting, it also supplies the time
     * ticks used to build the histogram and partition the files.
     */
    private UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> mapFunc;
    private Thread thread;
    /**
     * Handoff between the reader thread, which adds lines, and poll's iterator, which removes
     * them; it is a concurrent queue because both threads touch it, partly outside the lock.
     */
    private Queue<String> lineQueue;
    /**
     * Set by the reader thread when it stops; volatile so that isFinished, called on the consumer
     * side, sees the write.
     */
    private volatile boolean isFinished;
    /**
     * Makes poll start the reader thread only once, since a Thread cannot be started twice.
     */
    private boolean threadStarted;
    /**
     * Number of buffered lines at which the reader thread pauses, taken from the maxQueueSize
     * system property with a default of 1; a non-numeric value makes class initialization fail.
     */
    private static final int MAX_QUEUE_SIZE = System.getProperty("maxQueueSize") != null ?
            Integer.parseInt(System.getProperty("maxQueueSize")) : 1;
    /**
     * Signalled by the consumer when it finds the queue empty; the reader thread waits on it while
     * the queue is full.
     */
    private Condition notEmpty;
    private Lock lock;
    /**
     * True only for the temporary sorted files, which the reader thread deletes after reading each
     * one.
     */
    private boolean removeInputFile;

    /**
     * With sort false this only prepares the reader thread over the given paths. With sort true it
     * does all partitioning and sorting before returning, so construction can take as long as a
     * full pass over the data, and failures surface as RuntimeException.
     */
    public FilePullStreamMultiTimeSeriesReader(
            List<String> largeUnsortedFilePaths,
            UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> mapFunc, boolean sort) {
        this.mapFunc = mapFunc;
        this.lineQueue = new ConcurrentLinkedQueue<>();
        this.isFinished = false;
        this.threadStarted = false;
        this.lock = new ReentrantLock();
        this.notEmpty = lock.newCondition();
        if (sort) {
            this.removeInputFile = true; // for intermediate files
            // Estimated in-memory size of the input: each file's byte length times 30 if
            // Utils.getTextFileType returns a positive value for it, otherwise times 4. Example:
            // one 1 GB file with factor 4 gives 4 GB.
            long fileSize = largeUnsortedFilePaths.stream()
                    .mapToLong(s-> {
                        int multiplicationFactor = Utils.getTextFileType(s) > 0 ? 30 : 4;
                        long size = (new File(s)).length(); return size * multiplicationFactor; })
                    .sum();
            long maxMem = Runtime.getRuntime().maxMemory();
            // Bucket count comes from the numBinsForSorting property, else ceil(fileSize / maxMem)
            // * 4, at least 1. Example: a 4 GB estimate with a 2 GB heap gives 8 buckets and
            // parallelism ceil(2 * 8 / 4 / 4) = 1. An empty input gives ceil(0) * 4 = 0, raised to
            // 1, and parallelism 1.
            int numBuckets = System.getProperty("numBinsForSorting") != null ? Integer.parseInt(System.getProperty("numBinsForSorting")) :
                    Math.max(1, (int) Math.ceil(1.0 * fileSize / maxMem) * 4);
            // number of partitions sorted in parallel, sized so that roughly a quarter of the heap holds data
            int parallelism = fileSize == 0 ? 1 : (int) Math.ceil(1.0 * maxMem * numBuckets / fileSize / 4);
            // partition
            Histogram histogram = new Histogram(numBuckets);
            // Partition files go in the JVM temp directory; a trailing slash is added so that the
            // prefix built below is a path inside that directory.
            String tempPath = System.getProperty("java.io.tmpdir");
            if (!tempPath.endsWith("/"))
                tempPath += '/';
            // extracts the time tick of a line; lines without an observation give an empty OptionalLong
            Function<String, OptionalLong> parser =
                    (String s) -> mapFunc.evaluate(s).map(pair -> OptionalLong.of(pair.right.getTimeTick())).orElse(OptionalLong.empty());

            try {
                // Builds the histogram over the time ticks the parser extracts from all input
                // files; this pass must finish before partitioning can use it.
                histogram.init(largeUnsortedFilePaths, parser);
                HistogramTimeSeriesPartitioner histPartitioner = new HistogramTimeSeriesPartitioner(histogram, parser);
                String uuid = UUID.randomUUID().toString();
                // Names carry a random UUID so that readers sharing the temp directory write
                // distinct files; the returned names feed the sort step.
                List<String> partitionedFileNames = histPartitioner.partition(largeUnsortedFilePaths, tempPath + uuid + ".", ".out");
                // sort partitions
                Pattern p = Pattern.compile("\\d+\\.out\\.sorted$");
                List<String> sortedFiles;
                // Parallel sorting is opt-in through the parallelSort property; otherwise
                // partitions are sorted one after another on the calling thread.
                if (System.getProperty("parallelSort") != null && Boolean.parseBoolean(System.getProperty("parallelSort"))) {
                    // Running the parallel stream from a task in this pool makes its work use
                    // these parallelism threads rather than the common pool; get waits for all of
                    // it and rethrows failures as ExecutionException.
                    ForkJoinPool forkJoinPool = new ForkJoinPool(parallelism);

                    sortedFiles = forkJoinPool.submit(() -> partitionedFileNames.parallelStream()
                            .map(name -> {
                                String outFileName = name + ".sorted";
                                try {
                                    String sorted = TSPartitionerUtils.sort(name, outFileName);
                                    // The unsorted partition is deleted once its sorted copy
                                    // exists, so only sorted files remain for the reader thread.
                                    new File(name).delete();
                                    return sorted;
                                } catch (IOException e) {
                                    throw new UncheckedIOException(e);
                                }
                            })
                            .sorted(Comparator.comparing(s -> {
                                // Orders files by the digits just before .out.sorted, compared as
                                // integers. A name ending 10.out.sorted therefore comes after one
                                // ending 2.out.sorted, and the reader thread reads the files in
                                // this list order.
                                Matcher matcher = p.matcher(s);
                                matcher.find();
                                return Integer.parseInt(matcher.group().split("\\.")[0]);
                            }))
                            .collect(Collectors.toList())).get();
                } else {
                    sortedFiles = partitionedFileNames.stream()
                            .map(name -> {
                                String outFileName = name + ".sorted";
                                try {
                                    String sorted = TSPartitionerUtils.sort(name, outFileName);
                                    new File(name).delete();
                                    return sorted;
                                } catch (IOException e) {
                                    throw new UncheckedIOException(e);
                                }
                            })
                            .sorted(Comparator.comparing(s -> {
                                // Same numeric ordering by partition index as in the parallel
                                // branch.
                                Matcher matcher = p.matcher(s);
                                matcher.find();
                                return Integer.parseInt(matcher.group().split("\\.")[0]);
                            }))
                            .collect(Collectors.toList());
                }

                // The reader thread streams only the sorted files, and removeInputFile is true
                // here, so each file is deleted after it has been read.
                createThread(sortedFiles);
            } catch (IOException | InterruptedException | ExecutionException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } else {
            this.removeInputFile = false; // it's user's input file
            createThread(largeUnsortedFilePaths);
        }
    }

    public FilePullStreamMultiTimeSeriesReader(String largeUnsortedFilePath,
                                               UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> mapFunc,  boolean sort) {
        this(Collections.singletonList(largeUnsortedFilePath), mapFunc, sort);

    }

    public FilePullStreamMultiTimeSeriesReader(String path, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> mapFunc) {
        this(Collections.singletonList(path), mapFunc, false);
    }

    /**
     * Behaves like the sorting constructor with sort false: the caller's paths are read as given
     * and never deleted.
     */
    public FilePullStreamMultiTimeSeriesReader(List<String> paths, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> mapFunc) {
        this.mapFunc = mapFunc;
        this.lineQueue = new ConcurrentLinkedQueue<>();
        this.isFinished = false;
        this.threadStarted = false;
        this.lock = new ReentrantLock();
        this.notEmpty = lock.newCondition();
        this.removeInputFile = false; //it's the user original input file
        createThread(paths);
    }

    /**
     * Creates, but does not start, the producer thread; poll starts it. Files are read in list
     * order, each opened through Utils.inferInputStream and read line by line.
     */
    private void createThread(List<String> paths) {
        thread = new Thread(() -> {
            try {
                for (String path : paths) {
                    InputStream inputStream = Utils.inferInputStream(path);
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
                    String readLine;
                    while ((readLine = br.readLine()) != null) {
                        // With MAX_QUEUE_SIZE lines buffered, the thread waits on notEmpty until
                        // poll's iterator finds the queue empty and signals, then adds the line it
                        // has already read.
                        if (lineQueue.size() >= MAX_QUEUE_SIZE) {
                            try {
                                lock.lock();
                                notEmpty.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                lock.unlock();
                            }
                        }
                        lineQueue.add(readLine);
                    }
                    }
                    // Deletes a file only after it has been fully read, and only in the sorting
                    // case.
                    if (removeInputFile) {
                        File file = new File(path);
                        file.delete();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Set once every file was read, and also when reading or opening a file failed.
                isFinished = true;
            }
            Thread.currentThread().interrupt();
        });
    }

    /**
     * Starts the reader thread on the first call and takes the lock, which the returned iterator
     * releases only when hasNext finds the queue empty. The caller must call hasNext until it
     * returns false before polling again, as the base read does, or the reader thread blocks on
     * the lock the next time it has to wait. An empty queue at call time gives an empty batch even
     * if the files are not finished.
     */
    @Override
    protected synchronized Iterator<String> poll() {
        if (!threadStarted) {
            threadStarted = true;
            thread.start();
        }

        lock.lock();
        return new Iterator<String>() {
            @Override
            public boolean hasNext() {
                boolean isEmpty = lineQueue.isEmpty();
                if (isEmpty) {
                    // Signals before unlocking because the reader thread may be waiting for room,
                    // and a Condition may only be signalled while its lock is held.
                    notEmpty.signal();
                    lock.unlock();
                }
                return !isEmpty;
            }
            @Override
            public String next() {
                // Called only after hasNext returned true; only this consumer removes lines, so
                // the queue is still non-empty here.
                return lineQueue.remove();
            }
        };
    }

    @Override
    public Optional<Pair<K, Observation<T>>> parse(String s) {
        return mapFunc.evaluate(s);
    }

    @Override
    public boolean isFinished() {
        // The stream is finished only when the reader thread has stopped and every buffered line
        // has been handed out.
        return lineQueue.isEmpty() && isFinished;
    }

    @Override
    public boolean isFinite() {
        return true;
    }

}
