package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;

import java.util.AbstractMap;
import java.util.Optional;
import java.util.stream.Collectors;

class WithTRSStreamMultiTimeSeries<K, T> extends DerivedStreamMultiTimeSeries<K, T, T> {
	WithTRSStreamMultiTimeSeries(StreamMultiTimeSeries<K, T> prevStream, TRS trs) {
		super(prevStream, trs);
	}

	@Override
	protected Optional<ObservationCollection<T>> getResult(K key, ObservationCollection<T> dataIn) {
		ObservationCollection<T> tsOut = dataIn.toTimeSeriesStream(prevStream.trs).withTRS(trs).collect();
		return tsOut.isEmpty() ? Optional.empty() : Optional.of(tsOut);
	}

	@Override
	protected void flush() {
		// flush the parent stream using our "last observation timestamp" values
		prevStream.flush(prevStream.result.entrySet().stream()
				// ignore empty time series
				.filter(x -> !x.getValue().isEmpty())
				// emit an entry for the timestamp of the last point in each
				// sequence
				.map(e -> new AbstractMap.SimpleEntry<>(e.getKey(), Long.valueOf(e.getValue().last().getTimeTick())))
				// and map that back into a map to pass along
				.collect(Collectors.toMap(x -> x.getKey(), x -> x.getValue())));
	}
}
