package com.ibm.watson.pm.IO.memory;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.timeseries.ITSDescriptor;
import com.ibm.watson.pm.timeseries.ITimeseries;

/**
 * A series store that series can be put into.
 */
public interface ITSRepository {

	/** Stores (or replaces) the named series. */
	ITSDescriptor put(String name, ITimeseries series) throws PMException;
}
