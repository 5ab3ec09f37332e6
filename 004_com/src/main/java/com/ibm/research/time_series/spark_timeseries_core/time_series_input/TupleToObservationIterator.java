/*
 * Turns a stream of (time tick, value) tuples into observations for a time range, padded with one
 * neighbour on each side. The constructor eagerly reads up to the first tuple at or after start,
 * keeping only the last two seen. next first drains that buffer, then keeps reading until it has
 * returned the first tuple at or after end.
 */
package com.ibm.research.time_series.spark_timeseries_core.time_series_input;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import scala.Tuple2;

public class TupleToObservationIterator<T> implements Iterator<Observation<T>>{
	private Queue<Observation<T>> initialSet;
	private Iterator<Tuple2<Long,T>> iterator;
	private long end;
	private boolean wentPassed = false;
	private boolean foundLast = false;
	private boolean processedFirst = false;

	/**
	 * Example: ticks 1,3,5,7 with start 4 and end 6 leave [3,5] buffered with wentPassed true, so
	 * the iterator yields 3, then 5, then 7, after which foundLast ends it.
	 */
	public TupleToObservationIterator(Iterator<Tuple2<Long,T>> iterator, long start, long end, boolean inclusive) {
		this.iterator = iterator;
		this.end = end;
		this.initialSet = new LinkedList<Observation<T>>();
		while (iterator.hasNext()) {
			Tuple2<Long,T> temp = iterator.next();
			Observation<T> nextVal = new Observation<T>((long)temp._1(), temp._2());
			if (initialSet.size() == 2) {
				//keep only the last two observations seen
				initialSet.remove();
			}
			initialSet.add(nextVal);
			if (nextVal.getTimeTick() >= start) {
				wentPassed = nextVal.getTimeTick() > start;
				foundLast = nextVal.getTimeTick() >= end;
				break;
			}
		}
	}

	@Override
	public boolean hasNext() {
		// The buffer counts only until it has been drained; after that, output stops once a tick
		// at or after end has been returned.
		return (!processedFirst && !initialSet.isEmpty()) || (!foundLast && iterator.hasNext());
	}

	@Override
	public Observation<T> next() {
		if (!processedFirst) {
			if (wentPassed) {
				Observation<T> nextToReturn = initialSet.remove();
				if (initialSet.isEmpty())
					processedFirst = true;
				return nextToReturn;
			}
			else {
				// When the start tick was hit exactly, or never reached, only the newest buffered
				// observation is returned, so ticks 2,4 with start 4 begin with 4.
				if (initialSet.size() == 2) {
					initialSet.remove();
				}
				processedFirst = true;
				return initialSet.remove();
			}
		}
		else
			if (iterator.hasNext()) {
				Tuple2<Long,T> temp = iterator.next();
				Observation<T> currentTSS = new Observation<T>((long)temp._1(), temp._2());
				foundLast = currentTSS.getTimeTick() >= end;
				return currentTSS;
			}
			else
				throw new NoSuchElementException();
	}
}
