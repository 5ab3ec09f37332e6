package com.ibm.watson.pm.util;

import com.ibm.watson.pm.PMException;

import org.apache.commons.math3.stat.regression.SimpleRegression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the periodic components of a series from its periodogram. The series is detrended by a
 * least-squares line, then the power at the Fourier frequencies k/n (k = 2 .. n/2, so that a
 * season fits at least twice) is computed. A local maximum is a resonance when the power of its
 * bin and its stronger neighbour is at least the given share of the total power; its period is
 * refined by a parabola through those three bins.
 */
public class SpectrumAnalyzer {

	/** At most this many of the latest samples are analysed. */
	static final int MAX_SAMPLES = 4096;

	private SpectrumAnalyzer() {
	}

	/** One resonance: its period in samples and its share of the total power. */
	public static class PowerMeasure implements Comparable<PowerMeasure> {
		private final double samplesPerSeason;
		private final double power;

		public PowerMeasure(double samplesPerSeason, double power) {
			this.samplesPerSeason = samplesPerSeason;
			this.power = power;
		}

		public double getSamplesPerSeason() {
			return samplesPerSeason;
		}

		/** Strongest first. */
		@Override
		public int compareTo(PowerMeasure o) {
			return Double.compare(o.power, power);
		}

		@Override
		public String toString() {
			return "PowerMeasure(period=" + samplesPerSeason + ", power=" + power + ")";
		}
	}

	/**
	 * @param y the series
	 * @param powerThreshold the least share (0..1) of the total power a resonance must hold
	 * @return the resonances, strongest first; empty when there are none
	 * @throws PMException when y holds a value that is not finite
	 */
	public static List<PowerMeasure> findResonances(double[] y, double powerThreshold) throws PMException {
		List<PowerMeasure> result = new ArrayList<>();
		int start = Math.max(0, y.length - MAX_SAMPLES);
		int n = y.length - start;
		if (n < 4)
			return result;
		double[] x = detrend(y, start, n);
		int half = n / 2;
		double[] cos = new double[n], sin = new double[n];
		for (int i = 0; i < n; i++) {
			cos[i] = Math.cos(2 * Math.PI * i / n);
			sin[i] = Math.sin(2 * Math.PI * i / n);
		}
		double[] power = new double[half + 2];
		double total = 0;
		for (int k = 1; k <= half; k++) {
			double re = 0, im = 0;
			for (int t = 0, idx = 0; t < n; t++, idx = (idx + k) % n) {
				re += x[t] * cos[idx];
				im -= x[t] * sin[idx];
			}
			power[k] = re * re + im * im;
			total += power[k];
		}
		if (total <= 0)
			return result;
		for (int k = 2; k <= half; k++) {
			double left = power[k - 1], right = power[k + 1];
			if (power[k] < left || power[k] < right || power[k] <= 0)
				continue;
			double share = (Math.max(left, right) + power[k]) / total;
			if (share < powerThreshold)
				continue;
			double denominator = left - 2 * power[k] + right;
			double delta = denominator == 0 ? 0 : 0.5 * (left - right) / denominator;
			result.add(new PowerMeasure(n / (k + delta), share));
		}
		Collections.sort(result);
		return result;
	}

	private static double[] detrend(double[] y, int start, int n) throws PMException {
		SimpleRegression line = new SimpleRegression();
		for (int t = 0; t < n; t++) {
			double v = y[start + t];
			if (Double.isNaN(v) || Double.isInfinite(v))
				throw new PMException("Series holds a value that is not finite at index " + (start + t));
			line.addData(t, v);
		}
		double[] x = new double[n];
		for (int t = 0; t < n; t++)
			x[t] = y[start + t] - line.predict(t);
		return x;
	}
}
