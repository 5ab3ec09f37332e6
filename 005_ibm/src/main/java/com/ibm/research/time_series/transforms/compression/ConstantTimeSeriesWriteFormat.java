/*
 * Compresses a series into runs of identical values and writes each run as one text line,
 * start,end,encodedValue, which is the layout ConstantTimeSeriesReader parses back. Segmentation
 * is finished in memory before the file is opened.
 */
package com.ibm.research.time_series.transforms.compression;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesWriteFormat;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class ConstantTimeSeriesWriteFormat<T> implements TimeSeriesWriteFormat<T> {

    private String path;

    public ConstantTimeSeriesWriteFormat(String path) {
        this.path = path;
    }

    @Override
    public void write(ObservationCollection<T> observations, UnaryMapFunction<T, String> encodeValue, Map<String, Object> options) {
        // segmentByChangePoint groups consecutive equal values, and the first observation's value
        // stands for the whole segment. Values 5,5,8 therefore give two lines: one for the run of
        // 5s and one for the 8.
        ObservationCollection<Pair<List<Long>, T>> collectedValues = observations.toTimeSeriesStream().segmentByChangePoint().map(s -> new Pair<>(Arrays.asList(s.start, s.end), s.first().getValue())).collect();
        File f = new File(path);
        FileOutputStream fos = null;
        try {
            // The file is created or truncated. An IOException is rethrown unchecked, and the
            // finally block closes the underlying stream even if writing fails partway.
            fos = new FileOutputStream(f);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
            for (Observation<Pair<List<Long>, T>> o : collectedValues) {
                String line = o.getValue().left.get(0) + "," + o.getValue().left.get(1) + "," + encodeValue.evaluate(o.getValue().right);
                bw.write(line);
                bw.write("\n");
            }
            bw.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
