/*
 * Implements Record over a HashMap copied from the constructor's map, so set changes only this
 * record and not the caller's map. get returns null both for a missing key and for a key mapped to
 * null, and only contains tells the two apart. keys iterates in HashMap order, which follows no
 * set order.
 */
package com.ibm.research.time_series.core.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Record over a string-keyed map, as handed over from Python.
 */
public class PythonRecord implements Record, Serializable {
    private static final long serialVersionUID = 1830530440316216917L;
    private final Map<String, Object> map;

    public PythonRecord(Map<String, Object> map) {
        this.map = new HashMap<>(map);
    }

    @Override
    public Object get(String key) {
        return map.get(key);
    }

    @Override
    public void set(String key, Object value) {
        map.put(key, value);
    }

    @Override
    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    @Override
    public boolean contains(String key) {
        return map.containsKey(key);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
