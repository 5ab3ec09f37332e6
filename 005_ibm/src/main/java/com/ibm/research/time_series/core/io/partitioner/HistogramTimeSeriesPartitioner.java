package com.ibm.research.time_series.core.io.partitioner;

import com.ibm.research.time_series.core.io.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
            for (String path : paths) {
                InputStream in = Utils.inferInputStream(path);
                if (in == null) throw new IOException("cannot open " + path);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        OptionalLong tick = tickOf.apply(line);
                        if (tick.isPresent()) {
                            BufferedWriter w = writers.get(histogram.bucketOf(tick.getAsLong()));
                            w.write(tick.getAsLong() + "\t" + line);
                            w.newLine();
                        }
                    }
                }
            }
        } finally {
            for (BufferedWriter w : writers) w.close();
        }
        return names;
    }
}
