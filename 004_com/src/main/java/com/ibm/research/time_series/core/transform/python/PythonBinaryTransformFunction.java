/*
 * Callback that computes output observations from a series and a second parameter series over a
 * start-to-end range, with a backward flag.
 */
package com.ibm.research.time_series.core.transform.python;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;

public interface PythonBinaryTransformFunction<T, T2, T3> {

        public ObservationCollection<T3> call(TimeSeries<T> timeSeries, TimeSeries<T2> parameters, long start, long end, boolean isBackward);

}
