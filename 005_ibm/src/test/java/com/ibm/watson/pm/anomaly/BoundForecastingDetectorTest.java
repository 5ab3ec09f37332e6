/*
 * Checks that the bound detector flags a value outside the model's forecast bounds at the chosen
 * confidence, flags nothing on an untrained model, and rejects a confidence above 1.
 */
package com.ibm.watson.pm.anomaly;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.HW.HWSAdditive;
import com.ibm.watson.pm.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.watson.pm.models.ForecastingModel;
import com.ibm.watson.pm.timeseries.TimeUnits;

import org.junit.Test;

import java.util.Random;

public class BoundForecastingDetectorTest {

	@Test
	public void valuesOutsideTheBoundsAreAnomalies() throws PMException {
		ForecastingModel model = new ForecastingModel(new HWSAdditive(8, 2));
		BoundForecastingDetector detector = new BoundForecastingDetector(0.99);
		// The model is untrained here, so even 1e9 is not flagged.
		assertFalse(detector.isAnomaly(model, 0, 1e9));
		Random random = new Random(2);
		int n = 80;
		for (int i = 0; i < n; i++)
			model.updateModel(TimeUnits.Undefined, i, 10 + 2 * Math.sin(2 * Math.PI * i / 8) + 0.1 * random.nextGaussian());
		// At n = 80, sin(2π · 80 / 8) = sin(20π) = 0, so the expected value is 10.
		double expected = 10 + 2 * Math.sin(2 * Math.PI * n / 8);
		assertFalse(detector.isAnomaly(model, n, expected + 0.05));
		assertTrue(detector.isAnomaly(model, n, expected + 3));
		assertTrue(detector.isAnomaly(model, n, expected - 3));
		// At confidence 1.0 nothing is flagged, not even a value 1e6 away.
		assertFalse(new BoundForecastingDetector(1.0).isAnomaly(model, n, expected + 1e6));
	}

	@Test(expected = IllegalArgumentException.class)
	public void confidenceIsAProbability() {
		new BoundForecastingDetector(1.5);
	}
}
