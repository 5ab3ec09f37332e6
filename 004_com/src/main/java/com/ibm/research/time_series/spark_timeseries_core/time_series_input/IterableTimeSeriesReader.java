/*
 * Adapts an iterator of (time tick, value) pairs into a time-series reader by wrapping it in
 * TupleToObservationIterator on each read.
 */
package com.ibm.research.time_series.spark_timeseries_core.time_series_input;

import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;

import java.util.Iterator;

import scala.Tuple2;

public class IterableTimeSeriesReader<T> implements TimeSeriesReader<T> {
	private Iterator<Tuple2<Long,T>> iterator;

	public IterableTimeSeriesReader(Iterator<Tuple2<Long,T>> iterator) {
		this.iterator = iterator;
	}
	@Override
	public Iterator<Observation<T>> read(long t1, long t2, boolean inclusive) {
		// Every read consumes the same source iterator, so a later read continues where the
		// previous one stopped.
		return new TupleToObservationIterator<T>(iterator, t1, t2, inclusive);
	}

	@Override
	public void close() {
	}
}
