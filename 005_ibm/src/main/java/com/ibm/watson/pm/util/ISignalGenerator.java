package com.ibm.watson.pm.util;

import com.ibm.watson.pm.timeseries.ITimeline;
import com.ibm.watson.pm.timeseries.ITimeseries;

/**
 * Makes a synthetic series on a given timeline.
 */
public interface ISignalGenerator {

	ITimeseries generateTimeseries(ITimeline timeline);
}
