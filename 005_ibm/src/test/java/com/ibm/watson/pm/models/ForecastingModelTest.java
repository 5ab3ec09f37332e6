/*
 * Checks ForecastingModel across many algorithms through assertContinues, which trains on f(i) at
 * times 1000 + 10i and compares 24 forecasts with f beyond the data. The trend and seasonal tests
 * choose a tolerance for each algorithm. The other tests check averaging, bounds that widen with
 * confidence, the refusal of a repeated update time, and that a Java-serialized model forecasts
 * the same and can be reset on its own.
 */
package com.ibm.watson.pm.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.BATS.BATSAlgorithm;
import com.ibm.watson.pm.algorithms.HW.HWSAdditive;
import com.ibm.watson.pm.algorithms.HW.HWSMultiplicative;
import com.ibm.watson.pm.algorithms.IForecastingAlgorithm;
import com.ibm.watson.pm.algorithms.arima.RegularARIMAAlgorithm;
import com.ibm.watson.pm.algorithms.average.RegularAveraging;
import com.ibm.watson.pm.algorithms.linear.RegularLinear;
import com.ibm.watson.pm.algorithms.segmented.RegularSegmentedAveraging;
import com.ibm.watson.pm.algorithms.segmented.RegularSegmentedLinear;
import com.ibm.watson.pm.timeseries.TimeUnits;
import com.ibm.watson.pm.util.RegularFFTSeasonSelector;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;
import java.util.function.IntToDoubleFunction;

public class ForecastingModelTest {

	/** Trains on f(0..n-1) at times 1000 + 10*i and checks 24 forecasts against f(n..). */
	private static ForecastingModel assertContinues(IForecastingAlgorithm algorithm, IntToDoubleFunction f, int n, double tolerance) throws PMException {
		ForecastingModel model = new ForecastingModel(algorithm);
		for (int i = 0; i < n; i++)
			model.updateModel(TimeUnits.Seconds, 1000 + 10 * i, f.applyAsDouble(i));
		assertTrue(algorithm.getAlgorithmName(), model.isInitialized());
		// Samples ten seconds apart give an average interval of 10.
		assertEquals(10, model.getAverageInterval());
		// Step h maps to time 1000 + 10(n - 1 + h), h intervals past the last sample.
		for (int h = 1; h <= 24; h++)
			assertEquals(algorithm + " at step " + h, f.applyAsDouble(n - 1 + h), model.forecastAt(1000 + 10 * (n - 1 + h)), tolerance);
		return model;
	}

	@Test
	public void trendAlgorithmsContinueALine() throws PMException {
		Random random = new Random(3);
		// Seeded noise with deviation 0.01; 200 entries cover the largest index used, 99 + 24 =
		// 123.
		double[] noise = new double[200];
		for (int i = 0; i < noise.length; i++)
			noise[i] = 0.01 * random.nextGaussian();
		IntToDoubleFunction line = i -> 2 + 0.5 * i + noise[i];
		assertContinues(new RegularLinear(), line, 100, 0.1);
		assertContinues(new RegularLinear(10, 30), line, 100, 0.1);
		assertContinues(new RegularARIMAAlgorithm(), line, 100, 0.3);
		assertContinues(new HWSAdditive(4, 2), line, 100, 0.3);
		assertContinues(new BATSAlgorithm(false, null, 100, 0, true, 0), line, 100, 0.5);
		assertContinues(new RegularSegmentedLinear(1, true, new RegularFFTSeasonSelector(), 10), line, 100, 0.1);
	}

	@Test
	public void seasonalAlgorithmsKeepTheSeason() throws PMException {
		// Level 20, trend 0.1, and a season of 12 with amplitude 5.
		IntToDoubleFunction seasonal = i -> 20 + 0.1 * i + 5 * Math.sin(2 * Math.PI * i / 12);
		assertContinues(new HWSAdditive(12, 2), seasonal, 120, 0.3);
		assertContinues(new HWSAdditive(-24, 2), seasonal, 120, 0.3);
		// Here the season scales a rising level instead of being added to it.
		assertContinues(new HWSMultiplicative(12, 2), i -> (20 + 0.2 * i) * (1 + 0.3 * Math.sin(2 * Math.PI * i / 12)), 120, 0.1);
		// BATS is trained on only 36 samples, which is three seasons.
		assertContinues(new BATSAlgorithm(true, new int[] { 12 }, 36, 0, true, 0), seasonal, 36, 0.05);
		assertContinues(new RegularSegmentedLinear(1, true, new RegularFFTSeasonSelector(), 24), seasonal, 120, 0.1);
		// Subtracting the 0.1i trend leaves only level plus season for the averaging variant.
		assertContinues(new RegularSegmentedAveraging(1, true, new RegularFFTSeasonSelector(), 24), i -> seasonal.applyAsDouble(i) - 0.1 * i, 120, 0.01);
	}

	@Test
	public void averagingForecastsTheMeanWithBoundsThatWidenWithConfidence() throws PMException {
		ForecastingModel model = new ForecastingModel(new RegularAveraging(2, 4));
		// With no data yet, the forecast is NaN.
		assertTrue(Double.isNaN(model.forecastAt(5)));
		double[] values = { 100, 1, 2, 3, 4 };
		for (int i = 0; i < values.length; i++)
			model.updateModel(TimeUnits.Undefined, i, values[i]);
		// 2.5 is the mean of the last four values 1, 2, 3, 4; the first value, 100, no longer
		// counts.
		assertEquals(2.5, model.forecastAt(7), 1e-12);
		double[] b50 = model.boundsAt(5, 0.5), b95 = model.boundsAt(5, 0.95);
		assertTrue(b95[0] < b50[0] && b50[0] < 2.5 && 2.5 < b50[1] && b50[1] < b95[1]);
		double[] all = model.boundsAt(5, 1.0);
		// Full confidence gives an unbounded interval.
		assertTrue(all[0] == Double.NEGATIVE_INFINITY && all[1] == Double.POSITIVE_INFINITY);
		try {
			// Time 4 was the last update, so repeating it is refused.
			model.updateModel(TimeUnits.Undefined, 4, 1);
			fail("an update at the last time must fail");
		} catch (PMException expected) {
		}
	}

	@Test
	public void aSerializedModelForecastsTheSame() throws Exception {
		IntToDoubleFunction seasonal = i -> 10 + 3 * Math.sin(2 * Math.PI * i / 6);
		ForecastingModel model = assertContinues(new HWSAdditive(6, 2), seasonal, 36, 0.1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(model);
		}
		IForecastingModel copy = (IForecastingModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// Time 1400 is 1000 + 10 * 40, five intervals past the last sample at 1350, and the copy
		// must match exactly.
		assertEquals(model.forecastAt(1400), copy.forecastAt(1400), 0);
		// Resetting the copy leaves the original initialized.
		copy.resetModel();
		assertFalse(copy.isInitialized());
		assertTrue(model.isInitialized());
	}
}
