/*
 * Checks the additive and multiplicative seasonal Holt-Winters algorithms on period-4 data. A pure
 * pattern must be initialized after twelve samples and forecast exactly at every horizon. A noisy
 * one must give NaN before training, and errors and bounds that grow with the horizon.
 */
package com.ibm.watson.pm.algorithms.HW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.watson.pm.PMException;

import org.junit.Test;

public class HWSAlgorithmTest {

	/** A pure period-4 series must be forecast exactly one step ahead, phase after phase. */
	private static void assertExactOneStep(HWSAlgorithm hw) throws PMException {
		double[] season = { 1, 2, 3, 4 };
		for (int i = 0; i < 12; i++)
			hw.updateModel(season[i % 4]);
		assertTrue(hw.isInitialized());
		// Each sample is forecast before it is fed in.
		for (int i = 12; i < 40; i++) {
			assertEquals("sample " + i, season[i % 4], hw.forecastAhead(1), 1e-9);
			hw.updateModel(season[i % 4]);
		}
		// After the last index, 39, step h lands on index 39 + h.
		for (int h = 1; h <= 8; h++)
			assertEquals(season[(39 + h) % 4], hw.forecastAhead(h), 1e-9);
	}

	@Test
	public void periodicSeriesIsForecastExactly() throws PMException {
		assertExactOneStep(new HWSAdditive(4, 2));
		assertExactOneStep(new HWSMultiplicative(4, 2));
	}

	@Test
	public void forecastsAreNaNUntilTrainedAndErrorsGrowWithHorizon() throws PMException {
		HWSAdditive hw = new HWSAdditive(4, 2);
		// Two seasons of 4, eight samples, are not enough to initialize.
		hw.updateModel(1, 2, 3, 4, 1, 2, 3, 4);
		assertFalse(hw.isInitialized());
		assertTrue(Double.isNaN(hw.forecastAhead(1)));
		double[] noise = { 0.3, -0.2, 0.1, -0.4, 0.2, 0.0, -0.1, 0.3 };
		for (int i = 0; i < 40; i++)
			hw.updateModel(1 + i % 4 + noise[i % 8]);
		double e1 = hw.errorAhead(1), e2 = hw.errorAhead(2), e5 = hw.errorAhead(5);
		assertTrue(e1 > 0 && e1 < e2 && e2 < e5);
		double[] b = hw.boundsAhead(1, 0.95);
		// 1.959964 is the standard normal quantile for a two-sided 95% interval, so the bounds are
		// the forecast plus or minus that many errors.
		assertEquals(hw.forecastAhead(1) - 1.959964 * e1, b[0], 1e-4);
		assertEquals(hw.forecastAhead(1) + 1.959964 * e1, b[1], 1e-4);
	}

	@Test(expected = IllegalArgumentException.class)
	public void aSeasonLengthIsNeededWithoutSelector() {
		new HWSMultiplicative(1, true, false, 0, 2);
	}
}
