/*
 * Base for single-series pull readers: read drains one poll, adds every observation that parses
 * and returns the built collection, skipping messages that parse to empty.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Iterator;

public abstract class PullStreamTimeSeriesReader <MESSAGE, T> implements StreamTimeSeriesReader<MESSAGE, T> {

	protected abstract Iterator<MESSAGE> poll();
	
	@Override
	public ObservationCollection<T> read() {
		TSBuilder<T> tsBuilder = Observations.newBuilder();
		poll().forEachRemaining(m -> parse(m).ifPresent(tsBuilder::add));
		return tsBuilder.result();
	}

}
