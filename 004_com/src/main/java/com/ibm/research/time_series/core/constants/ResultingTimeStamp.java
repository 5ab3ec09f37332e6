package com.ibm.research.time_series.core.constants;

/**
 * The tick a time-based segment is placed at.
 */
public enum ResultingTimeStamp {
    START_OF_WINDOW
}
