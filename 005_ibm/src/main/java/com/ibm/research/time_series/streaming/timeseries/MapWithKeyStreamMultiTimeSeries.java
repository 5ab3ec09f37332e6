/*
 * Maps each observation value of every keyed series with a function that also receives the series
 * key, keeping the ticks. After output is produced, flush tells upstream to drop, per key,
 * everything up to the last tick of its non-empty result series.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;

import java.util.AbstractMap;
import java.util.Optional;
import java.util.stream.Collectors;

public class MapWithKeyStreamMultiTimeSeries<K, IN, OUT> extends DerivedStreamMultiTimeSeries<K, IN, OUT> {
	private BinaryMapFunction<K, IN, OUT> mapFunction;

	MapWithKeyStreamMultiTimeSeries(StreamMultiTimeSeries<K, IN> prevStream,
			BinaryMapFunction<K, IN, OUT> mapFunction, TRS trs) {
		super(prevStream, trs);
		this.mapFunction = mapFunction;
	}

	@Override
	protected Optional<ObservationCollection<OUT>> getResult(K key, ObservationCollection<IN> dataIn) {
		final ObservationCollection<OUT> tsOut = dataIn
				.toTimeSeriesStream(trs)
				.map(x -> mapFunction.evaluate(key, x))
				.collect();
		// An empty input gives no result, so the key adds nothing in this round.
		return tsOut.isEmpty() ? Optional.empty() : Optional.of(tsOut);
	}

	@Override
	protected void flush() {
		prevStream.flush(prevStream.result.entrySet().stream().filter(x -> !x.getValue().isEmpty()).map(e -> new AbstractMap.SimpleEntry<>(e.getKey(), Long.valueOf(e.getValue().last().getTimeTick())))
				.collect(Collectors.toMap(x -> x.getKey(), x -> x.getValue())));
	}
}
