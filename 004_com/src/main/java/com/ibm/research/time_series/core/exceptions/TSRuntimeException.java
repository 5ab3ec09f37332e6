package com.ibm.research.time_series.core.exceptions;

/**
 * Failure while building or reading a time series.
 */
public class TSRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -2766240357545209522L;

    public TSRuntimeException(String message) {
        super(message);
    }

    public TSRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
