/*
 * Callback that computes output observations from one series over a start-to-end range, with a
 * backward flag.
 */
package com.ibm.research.time_series.core.transform.python;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;

public interface PythonUnaryTransformFunction<T, T2> {

        public ObservationCollection<T2> call(TimeSeries<T> timeSeries, long start, long end, boolean isBackward);

}
