/*
 * Joins two upstream keyed streams key by key. Each peek takes the first pending batch from both
 * sides, and only when both sides have data does it pass the series of every key present in both
 * to the subclass's getResult. Non-empty results are appended to the inherited result map, and its
 * non-empty entries go to every data dump. Then the subclass's flush runs, so upstream streams can
 * drop what the join has used. A key seen on only one side produces nothing in that round.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

abstract class JoinStreamMultiTimeSeries<K, LEFT, RIGHT, OUT> extends StreamMultiTimeSeries<K, OUT> {
	/**
	 * Left and right upstream streams; subclasses read them through getResult and release data in
	 * them through flush.
	 */
	StreamMultiTimeSeries<K, LEFT> leftPrevStream;
	StreamMultiTimeSeries<K, RIGHT> rightPrevStream;
	
	JoinStreamMultiTimeSeries(StreamMultiTimeSeries<K, LEFT> left, StreamMultiTimeSeries<K, RIGHT> right, TRS trs) {
		super(trs);
		this.leftPrevStream = left;
		this.rightPrevStream = right;
	}

	@Override
	protected boolean readerIsFinished() {
		return leftPrevStream.readerIsFinished() && rightPrevStream.readerIsFinished();
	}
	
	@Override
	protected boolean isFinite() {
		return leftPrevStream.isFinite() && rightPrevStream.isFinite();
	}
	
	@Override
	public List<Optional<Map<K, ObservationCollection<OUT>>>> peekAndCompute() {
		final Optional<Map<K, ObservationCollection<LEFT>>> optStreamDataLeft = leftPrevStream.peekAndCompute().get(0);
		final Optional<Map<K, ObservationCollection<RIGHT>>> optStreamDataRight = rightPrevStream.peekAndCompute().get(0);

		if ((optStreamDataLeft.isPresent()) && (optStreamDataRight.isPresent())) {
			final Map<K, ObservationCollection<LEFT>> streamDataLeft = optStreamDataLeft.get();
			final Map<K, ObservationCollection<RIGHT>> streamDataRight = optStreamDataRight.get();

			// Left keys drive the loop, so a key found only in the right batch is ignored until it
			// also appears on the left.
			for (Entry<K, ObservationCollection<LEFT>> leftEntry : streamDataLeft.entrySet()) {
				if (streamDataRight.containsKey(leftEntry.getKey())) {
					final ObservationCollection<LEFT> leftSeries = streamDataLeft.get(leftEntry.getKey());
					final ObservationCollection<RIGHT> rightSeries = streamDataRight.get(leftEntry.getKey());

					final Optional<ObservationCollection<OUT>> optResult = 
							getResult(leftEntry.getKey(), leftSeries, rightSeries);

					if (optResult.isPresent()) {
						// Output builds up in result across calls; an existing key's collection is
						// extended rather than replaced.
						if (result.containsKey(leftEntry.getKey())) {
							result.get(leftEntry.getKey()).addAll(optResult.get().toCollection());
						} else {
							final MutableObservationCollection<OUT> toAdd = new MutableObservationCollection<>(); 
							toAdd.addAll(optResult.get().toCollection());
							result.put(leftEntry.getKey(), toAdd);
						}
					}
				}
			}

			final Map<K, ObservationCollection<OUT>> collect = result.entrySet()
					.stream()
					.filter(x -> !x.getValue().isEmpty())
					.collect(Collectors.toMap(Entry::getKey, Entry::getValue));
			// When every accumulated series is empty, the batch is reported as empty and neither
			// dumps nor flush run, so upstream data is kept for a later try.
			if(collect.isEmpty()) {
				return Collections.singletonList(Optional.empty());
			}
			// we have some data to give back to the user, apply the data dumps
			dataDumps.forEach(x -> x.dump(collect));
			// Flush runs only after output exists, releasing upstream observations that the
			// subclass recorded as consumed.
			flush();
			return Collections.singletonList(Optional.of(collect));
		}
		return Collections.singletonList(Optional.empty());
	}

	protected abstract Optional<ObservationCollection<OUT>> getResult(K key, ObservationCollection<LEFT> leftDataIn,
	                                                                  ObservationCollection<RIGHT> rightDataIn);

	protected abstract void flush();
}
