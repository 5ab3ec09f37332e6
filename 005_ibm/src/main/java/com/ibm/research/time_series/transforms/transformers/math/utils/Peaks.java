package com.ibm.research.time_series.transforms.transformers.math.utils;

/**
 * What a peak detector looks for: local maxima (PEAK) or local minima (TROUGH).
 */
public enum Peaks {
    PEAK,
    TROUGH
}
