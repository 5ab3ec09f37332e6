package com.ibm.watson.pm.timeseries;

import java.io.Serializable;

/**
 * Ascending time values in one unit.
 */
public interface ITimeline extends Serializable {

	TimeUnits getTimeUnits();

	long[] getTimeValues();
}
