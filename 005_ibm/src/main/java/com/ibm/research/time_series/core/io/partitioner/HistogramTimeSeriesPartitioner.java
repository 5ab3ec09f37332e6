package com.ibm.research.time_series.core.io.partitioner;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalLong;
import java.util.function.Function;

/**
 * Spreads the lines of text files over one file per histogram bucket, so that each file holds a
 * tick range and the files follow each other in tick order. Each written line is "tick TAB line";
 * lines without a tick are dropped.
 */
public class HistogramTimeSeriesPartitioner {
    private final Histogram histogram;
    private final Function<String, OptionalLong> tickOf;

    public HistogramTimeSeriesPartitioner(Histogram histogram, Function<String, OptionalLong> tickOf) {
        this.histogram = histogram;
        this.tickOf = tickOf;
    }

    /** @return the bucket files prefix + i + suffix, in bucket order */
    public List<String> partition(List<String> paths, String prefix, String suffix) throws IOException {
        List<String> names = new ArrayList<>();
        List<BufferedWriter> writers = new ArrayList<>();
        try {
            for (int i = 0; i < histogram.getNumBuckets(); i++) {
                names.add(prefix + i + suffix);
                writers.add(Files.newBufferedWriter(Paths.get(prefix + i + suffix), StandardCharsets.UTF_8));
            }
            Histogram.forEachTickedLine(paths, tickOf, (tick, line) -> {
                BufferedWriter w = writers.get(histogram.bucketOf(tick));
                w.write(tick + "\t" + line);
                w.newLine();
            });
        } finally {
            for (BufferedWriter w : writers) w.close();
        }
        return names;
    }
}
