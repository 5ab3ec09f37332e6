package com.ibm.research.time_series.core.constants;

/**
 * What time-based segmentation does with the last window when the series ends inside it:
 * NONE drops it, RIGHT keeps it though it is short.
 */
public enum Padding {
    NONE, RIGHT
}
