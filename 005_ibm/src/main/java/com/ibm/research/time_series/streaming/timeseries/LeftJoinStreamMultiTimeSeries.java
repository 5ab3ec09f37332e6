/*
 * Pairs every left observation with a right value at the same tick and combines the two with the
 * binary map function. The right value is taken as is on an exact match, or otherwise produced by
 * the interpolator from the surrounding right observations. getResult walks both series once in
 * tick order and records, per key, how far each side may be released. flush, which the parent
 * calls after output is produced, passes those points upstream. With outer set, exact matches emit
 * nothing but still advance the flush points.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

class LeftJoinStreamMultiTimeSeries<K, LEFT, RIGHT, OUT> extends JoinStreamMultiTimeSeries<K, LEFT, RIGHT, OUT> {
	private Interpolator<RIGHT> interpolator;
	private BinaryMapFunction<LEFT, RIGHT, OUT> binaryMapFunction;
	/**
	 * Per key, the last tick of each side that upstream may drop; the right point lags behind to
	 * keep the history that later interpolations still need.
	 */
	private Map<K, Long> leftFlushPointMap;
	private Map<K, Long> rightFlushPointMap;
	private boolean outer;

	LeftJoinStreamMultiTimeSeries(StreamMultiTimeSeries<K, LEFT> leftPrevStream,
	                              StreamMultiTimeSeries<K, RIGHT> rightPrevStream,
	                              BinaryMapFunction<LEFT, RIGHT, OUT> binaryMapFunction,
	                              Interpolator<RIGHT> interpolator, boolean outer, TRS trs) {
		super(leftPrevStream, rightPrevStream, trs);

		this.binaryMapFunction = binaryMapFunction;
		this.interpolator = interpolator;
		this.leftFlushPointMap = new HashMap<>();
		this.rightFlushPointMap = new HashMap<>();
		this.outer = outer;
	}

	@Override
	protected Optional<ObservationCollection<OUT>> getResult(K key, ObservationCollection<LEFT> leftDataIn,
	                                                         ObservationCollection<RIGHT> rightDataIn) {
		if (leftDataIn.isEmpty() || rightDataIn.isEmpty())
			return Optional.empty();

		TSBuilder<OUT> res = Observations.newBuilder();

		try {
			Iterator<Observation<RIGHT>> rightObsIter = rightDataIn.iterator();
			Observation<RIGHT> rightObservation = null;
			for (Observation<LEFT> leftObservation : leftDataIn) {
				// The right observation held over from the previous left observation may already
				// be at or past this left tick, in which case the iterator must not advance.
				// Example: with right 1, 3, 7 and left 3, 5, left 3 stops at right 3, and left 5
				// moves on to 7 and is interpolated.
				boolean alreadyPastLeft = rightObservation != null &&
						rightObservation.getTimeTick() >= leftObservation.getTimeTick();
				// When the right side is used up and the held right observation lies before this
				// left tick, the remaining left observations wait for more right data.
				if (rightObsIter.hasNext() || alreadyPastLeft) {

					// If we have a hold over from the last iteration on the left stream, use that value
					// Otherwise, iterate until you've got the next greater element
					if (!alreadyPastLeft) {
						// Stops at the first right observation at or after the left tick, or at
						// the last one if every right tick is earlier.
						do {
							rightObservation = rightObsIter.next();
						} while (rightObsIter.hasNext() &&
								rightObservation.getTimeTick() < leftObservation.getTimeTick());
					}

					// If the right stream has timestamp that is equal to the left observation, we can also take this value
					if (rightObservation.getTimeTick() >= leftObservation.getTimeTick()) {
						if (leftObservation.getTimeTick() == rightObservation.getTimeTick()) {
							if (!outer) {
								res.add(leftObservation.getTimeTick(),
										binaryMapFunction.evaluate(leftObservation.getValue(), rightObservation.getValue()));
							}

							leftFlushPointMap.put(key, leftObservation.getTimeTick());
							// The right flush point keeps the history window. With no history it
							// is the left tick. If no right data lies before the tick, it is one
							// before the tick. Otherwise it is one before the earliest of the
							// historySize right observations before the tick. Example: right 2, 4,
							// 6, history size 2 and left tick 5 give history 4 and 2, so the flush
							// point is 1.
							if (interpolator.getHistorySize() == 0) {
								rightFlushPointMap.put(key, leftObservation.getTimeTick());
							} else {
								if (rightDataIn.first().getTimeTick() >= leftObservation.getTimeTick()) {
									rightFlushPointMap.put(key, leftObservation.getTimeTick() - 1);
								} else {
									rightFlushPointMap.put(key,
											JoinUtils.getHistory(interpolator.getHistorySize(),
													leftObservation.getTimeTick(),
													rightDataIn).first().getTimeTick() - 1);
								}
							}

						} else if (leftObservation.getTimeTick() < rightObservation.getTimeTick()) {
							// At least futureSize right observations strictly after the left tick
							// are required. Otherwise the loop stops here and the flush points stay
							// put, so this and the later left observations are retried later.
							ObservationCollection<RIGHT> currentFuture = rightDataIn.tailSet(leftObservation.getTimeTick(), false);
							if (currentFuture.size() >= interpolator.getFutureSize()) {
								// History and future are taken around the left tick from the whole
								// right batch, not from the iterator's position.
								RIGHT value = interpolator.interpolate(JoinUtils.getHistory(interpolator.getHistorySize(),
										leftObservation.getTimeTick(), rightDataIn),
										JoinUtils.getFuture(interpolator.getFutureSize(),
												leftObservation.getTimeTick(), rightDataIn),
										leftObservation.getTimeTick());

								res.add(leftObservation.getTimeTick(),
										binaryMapFunction.evaluate(leftObservation.getValue(), value));

								leftFlushPointMap.put(key, leftObservation.getTimeTick());
								if (interpolator.getHistorySize() == 0) {
									rightFlushPointMap.put(key, leftObservation.getTimeTick());
								} else {
									if (rightDataIn.first().getTimeTick() >= leftObservation.getTimeTick()) {
										rightFlushPointMap.put(key, leftObservation.getTimeTick() - 1);
									} else {
										rightFlushPointMap.put(key,
												JoinUtils.getHistory(interpolator.getHistorySize(),
														leftObservation.getTimeTick(),
														rightDataIn).first().getTimeTick() - 1);
									}
								}
							} else {
								break;
							}
						}
					} else {
						// Reached only when every right tick is before this left tick. The left
						// side is released only up to the previous tick, so this observation is
						// retried later.
						leftFlushPointMap.put(key, leftObservation.getTimeTick() - 1);
						if (interpolator.getHistorySize() == 0) {
							rightFlushPointMap.put(key, leftObservation.getTimeTick());
						} else {
							if (rightDataIn.first().getTimeTick() >= leftObservation.getTimeTick()) {
								rightFlushPointMap.put(key, leftObservation.getTimeTick() - 1);
							} else {
								rightFlushPointMap.put(key,
										JoinUtils.getHistory(interpolator.getHistorySize(),
												leftObservation.getTimeTick(),
												rightDataIn).first().getTimeTick() - 1);
							}
						}
					}
				} else {
					break;
				}
			}
		} catch (TSRuntimeException e) {
			// Nothing to do here; whatever has been built so far is returned
		}
		return res.isEmpty() ? Optional.empty() : Optional.of(res.result());
	}

	@Override
	protected void flush() {
		// Each upstream drops data per key up to the points recorded so far; keys with no recorded
		// point are absent from the maps.
		leftPrevStream.flush(leftFlushPointMap);
		rightPrevStream.flush(rightFlushPointMap);
	}
}
