/*
 * Scores forecasts by mean squared error per horizon, fixed here to the one-step horizon. Each
 * metric records the algorithm's forecasts when a value arrives and scores each against the value
 * that arrives that many steps later.
 */
package com.ibm.watson.pm.algorithms.metrics;

import com.ibm.watson.pm.algorithms.IRegularOnlineAlgorithm;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Mean squared error of the one-step forecasts.
 */
public class MSEForecastMetricFactory implements IForecastMetricFactory {

	private static final long serialVersionUID = 8059224001519608593L;

	private final int horizonLength = 1;

	@Override
	public int getHorizonLength() {
		return horizonLength;
	}

	@Override
	public IForecastMetric createEstimator() {
		return new MSEForecastMetric(horizonLength);
	}

	/**
	 * Keeps for each horizon h the forecasts made in the last h calls; the oldest of them is for the
	 * value at hand.
	 */
	static class MSEForecastMetric implements IForecastMetric {

		private static final long serialVersionUID = -1925117286815225474L;

		/**
		 * One queue per horizon; queue h holds forecasts made for h + 1 steps ahead that are not
		 * yet due.
		 */
		private final ArrayDeque<Double>[] pending;
		private final double[] squareSums;
		private final long[] counts;

		@SuppressWarnings("unchecked")
		MSEForecastMetric(int horizonLength) {
			pending = new ArrayDeque[horizonLength];
			for (int h = 0; h < horizonLength; h++)
				pending[h] = new ArrayDeque<>();
			squareSums = new double[horizonLength];
			counts = new long[horizonLength];
		}

		@Override
		public void update(double y, IRegularOnlineAlgorithm algorithm) {
			for (int h = 0; h < pending.length; h++) {
				// Taken before the algorithm absorbs y, so each forecast only sees earlier values.
				pending[h].addLast(algorithm.isInitialized() ? algorithm.forecastAhead(h + 1) : Double.NaN);
				// For the one-step queue the forecast just added is removed at once and scored
				// against y; a deeper queue waits until h newer forecasts stand behind it.
				if (pending[h].size() > h) {
					double e = y - pending[h].removeFirst();
					// Forecasts made before initialization are NaN and are left out of the mean.
					if (!Double.isNaN(e) && !Double.isInfinite(e)) {
						squareSums[h] += e * e;
						counts[h]++;
					}
				}
			}
		}

		@Override
		public void reset() {
			for (ArrayDeque<Double> p : pending)
				p.clear();
			Arrays.fill(squareSums, 0);
			Arrays.fill(counts, 0);
		}

		@Override
		public double getErrorMetric(int stepsAhead) {
			int h = stepsAhead - 1;
			return h < 0 || h >= counts.length || counts[h] == 0 ? Double.NaN : squareSums[h] / counts[h];
		}
	}
}
