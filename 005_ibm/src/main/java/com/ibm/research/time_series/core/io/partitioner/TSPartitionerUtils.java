package com.ibm.research.time_series.core.io.partitioner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Sorting of the files written by HistogramTimeSeriesPartitioner.
 */
public class TSPartitionerUtils {

    /**
     * Sorts the "tick TAB line" lines of a partition by tick (equal ticks keep their order) and
     * writes the original lines.
     *
     * @return out
     */
    public static String sort(String in, String out) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(in), StandardCharsets.UTF_8);
        List<String> sorted = lines.stream()
                .sorted(Comparator.comparingLong(l -> Long.parseLong(l.substring(0, l.indexOf('\t')))))
                .map(l -> l.substring(l.indexOf('\t') + 1))
                .collect(Collectors.toList());
        Files.write(Paths.get(out), sorted, StandardCharsets.UTF_8);
        return out;
    }
}
