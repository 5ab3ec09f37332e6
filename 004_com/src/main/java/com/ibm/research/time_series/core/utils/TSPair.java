/*
 * Final pair of two time series, left and right, that may hold different value types.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.timeseries.TimeSeries;

public final class TSPair<LEFT, RIGHT> extends Pair<TimeSeries<LEFT>, TimeSeries<RIGHT>> {

    public TSPair(TimeSeries<LEFT> l, TimeSeries<RIGHT> r){
        super(l, r);
    }

}
