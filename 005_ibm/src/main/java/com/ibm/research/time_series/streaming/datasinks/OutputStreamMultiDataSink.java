package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * MultiDataSink to write keyed Observations to an OutputStream
 *
 * @param <T> value type of Observations
 */
class OutputStreamMultiDataSink<K, T> extends RecordMultiDataSink<K, T> {
    private BufferedWriter bw;

    /**
     *
     * @param os the OutputStream to write to (e.g. System.out)
     * @param recordToLine delegate function that converts a pair of a key and Observation to a String
     */
    public OutputStreamMultiDataSink(OutputStream os, BinaryMapFunction<K, Observation<T>, String> recordToLine) {
        super(recordToLine);
        // OutputStreamWriter without a charset uses the platform default encoding.
        this.bw = new BufferedWriter(new OutputStreamWriter(os));
    }

    @Override
    protected void writeRecord(String record) {
        // Flushing after every line makes each record visible at once despite the buffer.
        try {
            bw.write(record);
            bw.newLine();
            bw.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


}
