/*
 * Accumulator contract: update folds in each value and get returns the current state.
 */
package com.ibm.research.time_series.core.utils;

public interface State<STATE, VALUE>{
    void update(VALUE value);
    STATE get();

}
