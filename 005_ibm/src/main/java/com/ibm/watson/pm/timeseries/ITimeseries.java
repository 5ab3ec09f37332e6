package com.ibm.watson.pm.timeseries;

import java.io.Serializable;

/**
 * Values on a timeline, one value per time value.
 */
public interface ITimeseries extends Serializable {

	ITimeline getTimeline();

	TimeUnits getTimeUnits();

	int getValueCount();

	double[] getValues();
}
