/*
 * Writes an observation collection to a text file at the given path, one line per observation in
 * the collection's iteration order: the tick, a comma, then the value as the encoder renders it.
 * The options map is not read.
 */
package com.ibm.research.time_series.core.io.writers;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesWriteFormat;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Writes one "tick,encodedValue" line per observation.
 */
public class CSVTimeSeriesWriterFormat<T> implements TimeSeriesWriteFormat<T> {
    private final String path;

    public CSVTimeSeriesWriterFormat(String path) {
        this.path = path;
    }

    @Override
    public void write(ObservationCollection<T> observations, UnaryMapFunction<T, String> valueEncoder, Map<String, Object> options) {
        // Files.newBufferedWriter with no options creates the file or truncates an existing one.
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8))) {
            for (Observation<T> o : observations) {
                out.println(o.getTimeTick() + "," + valueEncoder.evaluate(o.getValue()));
            }
            // PrintWriter swallows write errors, so checkError flushes and reports them. The
            // IOException thrown here is caught below and rethrown as a TSRuntimeException, like a
            // failure to open.
            if (out.checkError()) {
                throw new IOException("error writing " + path);
            }
        } catch (IOException e) {
            throw new TSRuntimeException("cannot write " + path, e);
        }
    }
}
