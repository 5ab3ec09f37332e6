/*
 * Saves an observation collection as a single Java-serialized object in a file at the given path,
 * so reading it back needs an ObjectInputStream and the same classes. The value encoder and
 * options are ignored.
 */
package com.ibm.research.time_series.core.io.writers;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesWriteFormat;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * Writes the collection with Java serialization (values are not encoded).
 */
public class ObjectFileTimeSeriesWriterFormat<T> implements TimeSeriesWriteFormat<T> {
    private final String path;

    public ObjectFileTimeSeriesWriterFormat(String path) {
        this.path = path;
    }

    @Override
    public void write(ObservationCollection<T> observations, UnaryMapFunction<T, String> valueEncoder, Map<String, Object> options) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            // Every value in the collection must be serializable, or writeObject throws
            // NotSerializableException. That is an IOException, so the catch below turns it into a
            // TSRuntimeException.
            out.writeObject(observations);
        } catch (IOException e) {
            throw new TSRuntimeException("cannot write " + path, e);
        }
    }
}
