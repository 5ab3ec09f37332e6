/*
 * Factory methods that expose the package-private compressed write formats: regression for Double
 * series, and constant for any value type.
 */
package com.ibm.research.time_series.transforms.compression;

import com.ibm.research.time_series.core.io.TimeSeriesWriteFormat;

public class WriteFormats {

    public static TimeSeriesWriteFormat<Double> regression(String path) {
        return new RegressionTimeSeriesWriteFormat(path);
    }

    public static <T> TimeSeriesWriteFormat<T> constant(String path) {
        return new ConstantTimeSeriesWriteFormat<>(path);
    }
}
