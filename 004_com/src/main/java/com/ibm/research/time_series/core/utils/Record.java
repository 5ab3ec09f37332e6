/*
 * Contract for a string-keyed record whose values can be read, set, tested for presence and listed
 * by key.
 */
package com.ibm.research.time_series.core.utils;

import java.util.Iterator;

public interface Record {
    Object get(String key);

    void set(String key, Object value);

    Iterator<String> keys();

    boolean contains(String key);

    String toString();
}
