/*
 * Turns a keyed multi-series stream into a single stream of observations whose value maps each key
 * to its value at that tick. Each upstream batch is regrouped through a full join over all keys,
 * giving one map per tick. A queue buffers converted observations not yet handed out.
 * lastTimeTickAdded tracks the newest buffered tick, so repeated refreshes do not buffer the same
 * ticks twice. poll consumes from the buffer, peek looks without consuming, and available
 * refreshes the buffer and counts it.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;

public class MultiObservationStream<K, T> implements Iterable<Observation<Map<K, T>>> {
	private StreamMultiTimeSeries<K, T> streamMultiTimeSeries;
	private Queue<Observation<Map<K, T>>> buffer;
	/**
	 * Starts at -1, so any non-negative tick counts as new in available.
	 */
	private long lastTimeTickAdded;

	public MultiObservationStream(StreamMultiTimeSeries<K, T> streamMultiTimeSeries) {
		this.streamMultiTimeSeries = streamMultiTimeSeries;
		this.buffer = new LinkedList<>();
		lastTimeTickAdded = -1;
	}

	@Override
	public Iterator<Observation<Map<K, T>>> iterator() {
		return new Iterator<Observation<Map<K, T>>>() {
			// Starts over the buffer. Observations read this way are not removed from it, and
			// later batches come straight from upstream without passing through the buffer.
			Iterator<Observation<Map<K, T>>> current = buffer.iterator();

			@Override
			public boolean hasNext() {
				// The iteration never ends by itself, because next always fetches another batch
				// from upstream; callers must stop it.
				return true;
			}

			@Override
			public Observation<Map<K, T>> next() {
				if (current.hasNext())
					return current.next();

				final MultiTimeSeries<K, T> mts = streamMultiTimeSeries.poll(streamMultiTimeSeries.pollingInterval);

				// Each key's series becomes (key, value) pairs, and the full join folds the pairs
				// at each tick into one map. Each step copies the accumulated map, so no map is
				// shared between steps. Example: key A with 5 and key B with 7 at tick 1 give
				// {A=5, B=7}.
				final TimeSeries<Map<K, T>> ts = mts.mapSeriesWithKey(p -> p.right
						.toTimeSeriesStream()
						.map(x -> new Pair<>(p.left, x))
						.collect())
						.aggregateSeries(JoinTransformers.fullJoin(new HashMap<K, T>(),
								(agg, cur) -> {
									Map<K, T> m = new HashMap<>(agg);
									m.put(cur.left, cur.right);
									return m;
								}));

				final ObservationCollection<Map<K, T>> newest = ts.collect();

				lastTimeTickAdded = newest.last().getTimeTick();

				current = newest.iterator();

				return current.next();
			}
		};
	}

	public Observation<Map<K, T>> poll() {
		return poll(streamMultiTimeSeries.pollingInterval);
	}

	public Observation<Map<K, T>> poll(long pollingInterval) {
		// The buffer is served first. Upstream is polled only when the buffer is empty, and the
		// rest of the new batch waits behind the returned observation.
		if (!buffer.isEmpty())
			return buffer.poll();

		final MultiTimeSeries<K, T> mts = streamMultiTimeSeries.poll(pollingInterval);
		final TimeSeries<Map<K, T>> ts = mts.mapSeriesWithKey(p -> p.right
				.toTimeSeriesStream()
				.map(x -> new Pair<>(p.left, x))
				.collect())
				.aggregateSeries(JoinTransformers.fullJoin(new HashMap<K, T>(),
						(agg, cur) -> {
							Map<K, T> m = new HashMap<>(agg);
							m.put(cur.left, cur.right);
							return m;
						}));

		final ObservationCollection<Map<K, T>> newest = ts.collect();
		lastTimeTickAdded = newest.last().getTimeTick();

		buffer.addAll(newest.toCollection());
		return buffer.poll();
	}

	public Optional<Observation<Map<K, T>>> peek() {
		if (!buffer.isEmpty())
			return Optional.of(buffer.peek());

		// Does not consume: converted data goes into the buffer, so a following poll returns the
		// same head observation.
		final Optional<MultiTimeSeries<K, T>> peek = streamMultiTimeSeries.peek();
		if (peek.isPresent()) {
			final MultiTimeSeries<K, T> mts = peek.get();
			final TimeSeries<Map<K, T>> ts = mts.mapSeriesWithKey(p -> p.right
					.toTimeSeriesStream()
					.map(x -> new Pair<>(p.left, x))
					.collect())
					.aggregateSeries(JoinTransformers.fullJoin(new HashMap<K, T>(),
							(agg, cur) -> {
								Map<K, T> m = new HashMap<>(agg);
								m.put(cur.left, cur.right);
								return m;
							}));

			final ObservationCollection<Map<K, T>> newest = ts.collect();
			lastTimeTickAdded = newest.last().getTimeTick();

			buffer.addAll(newest.toCollection());
			return Optional.of(buffer.peek());
		}
		return Optional.empty();
	}

	public int available() {
		final Optional<MultiTimeSeries<K, T>> peek = streamMultiTimeSeries.peek();
		if (!buffer.isEmpty()) {
			if (peek.isPresent()) {
				final MultiTimeSeries<K, T> mts = peek.get();
				final TimeSeries<Map<K, T>> ts = mts.mapSeriesWithKey(p -> p.right
						.toTimeSeriesStream()
						.map(x -> new Pair<>(p.left, x))
						.collect())
						.aggregateSeries(JoinTransformers.fullJoin(new HashMap<K, T>(),
								(agg, cur) -> {
									Map<K, T> m = new HashMap<>(agg);
									m.put(cur.left, cur.right);
									return m;
								}));

				final ObservationCollection<Map<K, T>> newest = ts.collect();

				// Only ticks after the newest buffered one are appended. Example:
				// lastTimeTickAdded 10 and upstream ticks 8, 10, 12, 15 add 12 and 15, and
				// lastTimeTickAdded becomes 15.
				if (lastTimeTickAdded < newest.last().getTimeTick()) {
					buffer.addAll(newest.tailSet(lastTimeTickAdded, false).toCollection());
					lastTimeTickAdded = newest.last().getTimeTick();
				}
			}
			return buffer.size();
		} else if (peek.isPresent()) {
			final MultiTimeSeries<K, T> mts = peek.get();
			final TimeSeries<Map<K, T>> ts = mts.mapSeriesWithKey(p -> p.right
					.toTimeSeriesStream()
					.map(x -> new Pair<>(p.left, x))
					.collect())
					.aggregateSeries(JoinTransformers.fullJoin(new HashMap<K, T>(),
							(agg, cur) -> {
								Map<K, T> m = new HashMap<>(agg);
								m.put(cur.left, cur.right);
								return m;
							}));

			final ObservationCollection<Map<K, T>> newest = ts.collect();
			// remember what was buffered so a later call does not add it again
			if (!newest.isEmpty())
				lastTimeTickAdded = newest.last().getTimeTick();

			buffer.addAll(newest.toCollection());
			return buffer.size();
		}
		return 0;
	}
}
