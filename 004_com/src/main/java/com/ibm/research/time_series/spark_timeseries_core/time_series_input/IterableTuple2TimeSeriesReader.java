/*
 * Same adapter as the single-value reader, but for values that are themselves pairs, wrapping the
 * source iterator of (time tick, pair) tuples in TupleToObservationIterator on each read.
 */
package com.ibm.research.time_series.spark_timeseries_core.time_series_input;

import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;

import java.util.Iterator;

import scala.Tuple2;

public class IterableTuple2TimeSeriesReader<T, T2> implements TimeSeriesReader<Tuple2<T,T2>> {
	private Iterator<Tuple2<Long, Tuple2<T, T2>>> iterator;

	public IterableTuple2TimeSeriesReader(Iterator<Tuple2<Long,Tuple2<T,T2>>> iterator) {
		this.iterator = iterator;
	}
	@Override
	public Iterator<Observation<Tuple2<T,T2>>> read(long t1, long t2, boolean inclusive) {
		return new TupleToObservationIterator<Tuple2<T,T2>>(iterator, t1, t2, inclusive);
	}

	/**
	 * close does nothing, leaving the source iterator as it is.
	 */
	@Override
	public void close() {
	}
}
