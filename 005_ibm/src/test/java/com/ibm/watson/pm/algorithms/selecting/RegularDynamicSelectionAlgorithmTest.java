/*
 * Checks that the dynamic selection algorithm, wrapped in a ForecastingModel, keeps a forecast
 * error metric for each member. It must forecast a trended seasonal series through the member
 * whose one-step error is lowest. The file also checks how PartitionedData holds out the tail of a
 * sample.
 */
package com.ibm.watson.pm.algorithms.selecting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.IRegularOnlineAlgorithm;
import com.ibm.watson.pm.models.ForecastingModel;
import com.ibm.watson.pm.timeseries.TimeUnits;

import org.junit.Test;

import java.util.Random;

public class RegularDynamicSelectionAlgorithmTest {

	@Test
	public void theMemberWithTheLeastErrorForecasts() throws PMException {
		RegularDynamicSelectionAlgorithm selection = new RegularDynamicSelectionAlgorithm(48);
		ForecastingModel model = new ForecastingModel(selection);
		// Before any data, the forecast is NaN and the upper bound is infinite.
		assertTrue(Double.isNaN(model.forecastAt(1)));
		assertEquals(Double.POSITIVE_INFINITY, model.boundsAt(1, 0.9)[1], 0);
		Random random = new Random(4);
		int n = 150;
		// The series has level 50, trend 0.2 per tick, a season of 12 with amplitude 8, and small
		// seeded noise.
		for (int i = 0; i < n; i++)
			model.updateModel(TimeUnits.Undefined, i, 50 + 0.2 * i + 8 * Math.sin(2 * Math.PI * i / 12) + 0.05 * random.nextGaussian());
		assertTrue(model.isInitialized());
		IRegularOnlineAlgorithm chosen = selection.getAlgorithm(1);
		double least = selection.forecastMetrics[selection.getMetricIndexWithLowestForecastError(1)].getErrorMetric(1);
		// The lowest reported error must not exceed any member's one-step error.
		for (int i = 0; i < selection.forecastMetrics.length; i++)
			assertTrue(least <= selection.forecastMetrics[i].getErrorMetric(1));
		assertTrue(chosen.getAlgorithmName(), chosen.getAlgorithmName().matches("HWS.*|RegularSegmentedLinear|BATSAlgorithm"));
		for (int h = 1; h <= 12; h++) {
			// Tick n - 1 + h is h steps past the last training tick, 149.
			double expected = 50 + 0.2 * (n - 1 + h) + 8 * Math.sin(2 * Math.PI * (n - 1 + h) / 12);
			assertEquals("step " + h, expected, model.forecastAt(n - 1 + h), 0.5);
			double[] bounds = model.boundsAt(n - 1 + h, 0.95);
			assertTrue(bounds[0] < expected + 0.5 && expected - 0.5 < bounds[1]);
		}
	}

	@Test
	public void partitionsHoldOutTheTail() {
		// A share of 0.2 of ten values holds out the last two.
		PartitionedData data = new PartitionedData(new double[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, 0.2, 1);
		assertArrayEquals(new double[] { 1, 2, 3, 4, 5, 6, 7, 8 }, data.getInSampleData(), 0);
		assertArrayEquals(new double[] { 9, 10 }, data.getOutSampleData(), 0);
		assertEquals(5, data.getOutOfSampleCount(20));
		// Even a two-value sample holds out one value.
		assertEquals(1, new PartitionedData(new double[] { 1, 2 }, 0.2, 3).getOutSampleData().length);
	}
}
