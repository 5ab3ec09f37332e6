/*
 * Fits piecewise linear regressions to a Double series and writes each segment's bounds, intercept
 * and slope as a text line, which is the layout RegressionTimeSeriesReader evaluates back. The
 * segmentation is tuned by entries read from the options map, and all segments are collected
 * before the file is written.
 */
package com.ibm.research.time_series.transforms.compression;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesWriteFormat;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;
import com.ibm.research.time_series.transforms.transformers.segmentation.SegmentationTransformers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.regression.SimpleRegression;

class RegressionTimeSeriesWriteFormat implements TimeSeriesWriteFormat<Double> {

    private String path;

    public RegressionTimeSeriesWriteFormat(String path) {
        this.path = path;
    }

    @Override
    public void write(ObservationCollection<Double> observations, UnaryMapFunction<Double, String> encodeValue, Map<String, Object> options) {
        // Options are cast straight from the map, so each entry that is present must be a boxed
        // Double, Integer or Boolean of exactly the expected type; an Integer under maxError, for
        // example, fails with a ClassCastException. Missing entries fall back to maxError 0.0 and
        // skip 0, with both relative error and intercept approximation turned on.
        double maxError = (double) options.getOrDefault("maxError", 0.0);
        int skip = (int) options.getOrDefault("skip", 0);
        boolean useRelativeError = (boolean) options.getOrDefault("useRelativeError", true);
        boolean approximateIntercept = (boolean) options.getOrDefault("approximateIntercept", true);
        // The segments produced by the regression transformer are cast to ModelBasedSegment to
        // reach their fitted SimpleRegression. Each segment becomes a pair of [start, end] and its
        // model.
        ObservationCollection<Pair<List<Long>, SimpleRegression>> regressionModels = observations.toTimeSeriesStream()
                .toSegments(SegmentationTransformers.regression(maxError, skip, useRelativeError, approximateIntercept))
                .map(s -> new Pair<>(Arrays.asList(s.start, s.end), ((ModelBasedSegment<SimpleRegression, Double>) s).model())).collect();
        File f = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
            for (Observation<Pair<List<Long>, SimpleRegression>> o : regressionModels) {
                // Intercept and slope are written in Double's default string form, which
                // Double.parseDouble in the reader reads back exactly.
                String line = o.getValue().left.get(0) + "," + o.getValue().left.get(1) + "," + o.getValue().right.getIntercept() + "," + o.getValue().right.getSlope();
                bw.write(line);
                bw.write("\n");
            }
            bw.close();
        } catch (IOException e) {
            // Write failures surface as UncheckedIOException, and the underlying stream is still
            // closed in finally.
            throw new UncheckedIOException(e);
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
