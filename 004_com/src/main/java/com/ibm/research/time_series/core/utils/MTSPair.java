/*
 * Pairs two multi-time-series that share a key type but may hold different value types, and passes
 * the left and right series on to the generic pair.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;

/**
 *
 * Pair of multi-time-series, a left one and a right one.
 *
 */

public class MTSPair<KEY, LEFT, RIGHT>
extends Pair<MultiTimeSeries<KEY, LEFT>, MultiTimeSeries<KEY, RIGHT>>
{
    public MTSPair(MultiTimeSeries<KEY, LEFT> l, MultiTimeSeries<KEY, RIGHT> r) {
        super(l, r);
    }
}
