package com.ibm.research.time_series.core.io.partitioner;

import com.ibm.research.time_series.core.io.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.OptionalLong;
import java.util.function.Function;

/**
 * Splits the tick range of a set of text files into buckets of equal width.
 */
public class Histogram {
    private final int numBuckets;
    private long min = Long.MAX_VALUE;
    private long max = Long.MIN_VALUE;

    public Histogram(int numBuckets) {
        this.numBuckets = Math.max(1, numBuckets);
    }

    /** Reads every line of the files to find the lowest and highest tick. */
    public void init(List<String> paths, Function<String, OptionalLong> tickOf) throws IOException {
        forEachTickedLine(paths, tickOf, (tick, line) -> {
            min = Math.min(min, tick);
            max = Math.max(max, tick);
        });
    }

    /** What is done with a line that has a tick. */
    interface TickedLine {
        void accept(long tick, String line) throws IOException;
    }

    /** Reads every line of the files (plain, gzip or zip) and hands on those that have a tick. */
    static void forEachTickedLine(List<String> paths, Function<String, OptionalLong> tickOf, TickedLine action) throws IOException {
        for (String path : paths) {
            InputStream in = Utils.inferInputStream(path);
            if (in == null) throw new IOException("cannot open " + path);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    OptionalLong tick = tickOf.apply(line);
                    if (tick.isPresent()) action.accept(tick.getAsLong(), line);
                }
            }
        }
    }

    public int getNumBuckets() {
        return numBuckets;
    }

    /** @return the bucket of a tick, 0 .. getNumBuckets() - 1, in tick order */
    public int bucketOf(long tick) {
        if (max <= min) return 0;
        double share = ((double) tick - min) / ((double) max - min + 1);
        return (int) Math.max(0, Math.min(numBuckets - 1, Math.floor(share * numBuckets)));
    }
}
