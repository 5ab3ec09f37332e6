package com.ibm.research.testing.whitch;

/**
 * Thrown by a ValueChecker for a value that may not be added or removed.
 */
public class ValueException extends Exception {
}
