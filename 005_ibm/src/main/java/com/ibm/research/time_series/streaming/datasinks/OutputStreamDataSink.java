package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;

/**
 * DataSink to write Observations to an OutputStream, one line each, flushed after every line.
 *
 * @param <T> value type of Observations
 */
public class OutputStreamDataSink<T> extends RecordDataSink<T> {
    private BufferedWriter bw;

    /**
     * @param os           the OutputStream to write to (e.g. System.out)
     * @param recordToLine delegate function that converts an Observation to a String
     */
    public OutputStreamDataSink(OutputStream os, UnaryMapFunction<Observation<T>, String> recordToLine) {
        super(recordToLine);
        this.bw = new BufferedWriter(new OutputStreamWriter(os));
    }

    @Override
    protected void writeRecord(String record) {
        try {
            bw.write(record);
            bw.newLine();
            bw.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
