package com.ibm.research.time_series.core.exceptions;

/**
 * Time-series operation refused (wrong series type or arguments).
 */
public class TSException extends RuntimeException {
    private static final long serialVersionUID = 7036613322914434371L;

    public TSException(String message) {
        super(message);
    }
}
