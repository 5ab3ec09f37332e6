/*
 * Maps every observation of each keyed series with a function that also gets a per-key state, so
 * an output can depend on earlier observations of the same key. States stay in stateMap for the
 * life of this stream and are made by the zeroState supplier the first time a key is seen. flush
 * releases upstream data up to the last tick of each non-empty upstream series.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.State;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

class MapWithStateStreamMultiTimeSeries<K, IN, STATE, OUT> extends DerivedStreamMultiTimeSeries<K, IN, OUT> {
	private BinaryMapFunction<State<STATE, Observation<IN>>, Observation<IN>, OUT> mapFunction;
	private Supplier<State<STATE, Observation<IN>>> zeroState;
	private Map<K, State<STATE, Observation<IN>>> stateMap;

	MapWithStateStreamMultiTimeSeries(StreamMultiTimeSeries<K, IN> prevStream, BinaryMapFunction<State<STATE, Observation<IN>>, Observation<IN>, OUT> mapFunction, Supplier<State<STATE, Observation<IN>>> zeroState, TRS trs) {
		super(prevStream, trs);
		this.mapFunction = mapFunction;
		this.zeroState = zeroState;
		this.stateMap = new HashMap<K, State<STATE, Observation<IN>>>();
	}

	@Override
	protected Optional<ObservationCollection<OUT>> getResult(K key, ObservationCollection<IN> dataIn) {
		// Lazy creation gives each key its own state only if the supplier returns a new object on
		// each call.
		if (!stateMap.containsKey(key))
			stateMap.put(key, zeroState.get());

		final State<STATE, Observation<IN>> state = stateMap.get(key);
		final TSBuilder<OUT> tsBuilder = Observations.newBuilder(dataIn.size());
		for (Observation<IN> o : dataIn) {
			// Observations reach the same state object in tick order, and the function may update
			// it along the way; each output keeps its input tick.
			tsBuilder.add(o.getTimeTick(), mapFunction.evaluate(state, o));
		}

		return tsBuilder.isEmpty() ? Optional.empty() : Optional.of(tsBuilder.result(trs));
	}

	@Override
	protected void flush() {
		prevStream.flush(prevStream.result.entrySet().stream()
				.filter(x -> !x.getValue().isEmpty())
				.map(e -> new AbstractMap.SimpleEntry<>(e.getKey(), Long.valueOf(e.getValue().last().getTimeTick())))
				.collect(Collectors.toMap(x -> x.getKey(), x -> x.getValue())));
	}
}
