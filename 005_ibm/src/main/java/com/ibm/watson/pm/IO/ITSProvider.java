package com.ibm.watson.pm.IO;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.timeseries.ITSDescriptor;
import com.ibm.watson.pm.timeseries.ITimeseries;
import com.ibm.watson.pm.timeseries.TimeUnits;

/**
 * A source of named series. Calls come between connect() and disconnect().
 */
public interface ITSProvider {

	void connect() throws PMException;

	void disconnect() throws PMException;

	ITSDescriptor getDescriptor(String name) throws PMException;

	boolean exists(ITSDescriptor tsd) throws PMException;

	long getStartTime(ITSDescriptor tsd) throws PMException;

	long getEndTime(ITSDescriptor tsd) throws PMException;

	long getAverageInterval(ITSDescriptor tsd) throws PMException;

	TimeUnits getTimeUnits(ITSDescriptor tsd) throws PMException;

	/** The values at times from..to inclusive; to = -1 reads to the end. */
	ITimeseries getTSValues(ITSDescriptor tsd, long from, long to) throws PMException;
}
