/*
 * Reads a run-encoded series lazily. The first call that needs the runs opens the file, parses
 * each non-blank line into tick bounds and parameters, sorts them by start tick and caches the
 * list. read, start and end all go through that cache. close drops it, so the next call reads the
 * file again. Because the field is transient, a deserialized reader also rereads the file on first
 * use.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.io.Utils;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads a file whose lines each stand for a run of ticks [start, end] (plain, gzip or zip). The
 * parser turns a line into {start, end} and the run's parameters; a read yields one observation per
 * run overlapping the range, at the run's start.
 *
 * @param <P> run parameters
 */
public class CompressedTimeSeriesReader<P> implements TimeSeriesReader<P> {
    private static final long serialVersionUID = 7390451228734310213L;
    private final String path;
    private final UnaryMapFunction<String, Pair<Long[], P>> parse;
    private transient List<Pair<Long[], P>> runs;

    public CompressedTimeSeriesReader(String path, UnaryMapFunction<String, Pair<Long[], P>> parse) {
        this.path = path;
        this.parse = parse;
    }

    private List<Pair<Long[], P>> runs() {
        if (runs == null) {
            List<Pair<Long[], P>> result = new ArrayList<>();
            InputStream in = Utils.inferInputStream(path);
            if (in == null) {
                throw new TSRuntimeException("cannot open " + path);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines never reach the parser. An exception thrown by parse leaves the
                    // method, and runs stays null.
                    if (!line.trim().isEmpty()) {
                        result.add(parse.evaluate(line));
                    }
                }
            } catch (IOException e) {
                throw new TSRuntimeException("cannot read " + path, e);
            }
            // Sorting by start tick makes the first run the earliest one for start(), and makes
            // read return observations in ascending tick order.
            result.sort((a, b) -> Long.compare(a.left[0], b.left[0]));
            runs = result;
        }
        return runs;
    }

    @Override
    public Iterator<Observation<P>> read(long t1, long t2, boolean inclusive) {
        List<Observation<P>> result = new ArrayList<>();
        for (Pair<Long[], P> run : runs()) {
            // A run overlaps [t1, t2] when it ends at or after t1 and starts at or before t2. For
            // example, run [5, 9] is returned for a read of [8, 20], placed at tick 5, which is
            // before t1. The inclusive flag does not change the result.
            if (run.left[1] >= t1 && run.left[0] <= t2) {
                result.add(new Observation<>(run.left[0], run.right));
            }
        }
        return result.iterator();
    }

    @Override
    public void close() {
        runs = null;
    }

    @Override
    public long start() {
        // An empty file gives Long.MIN_VALUE, the same as the interface default.
        return runs().isEmpty() ? Long.MIN_VALUE : runs().get(0).left[0];
    }

    @Override
    public long end() {
        // This takes the highest end of any run rather than the last run's end, since runs are
        // sorted only by start. An empty file gives Long.MAX_VALUE.
        return runs().stream().mapToLong(r -> r.left[1]).max().orElse(Long.MAX_VALUE);
    }
}
