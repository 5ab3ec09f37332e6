/*
 * Fits the ARIMA algorithms to seeded simulations. An AR(1) series must be left undifferenced,
 * with forecasts decaying to zero, and a drifting random walk must be differenced once. The static
 * stationarity check must follow the roots of the AR polynomial.
 */
package com.ibm.watson.pm.algorithms.arima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.watson.pm.PMException;

import org.junit.Test;

import java.util.Random;

public class RegularARIMAAlgorithmTest {

	@Test
	public void fitsAnAutoregressionToTheData() throws PMException {
		Random random = new Random(8);
		double[] y = new double[400];
		// AR(1) with coefficient 0.7 and unit-variance noise, starting from 0.
		for (int i = 1; i < y.length; i++)
			y[i] = 0.7 * y[i - 1] + random.nextGaussian();
		RegularARMAAlgorithm arma = new RegularARMAAlgorithm(y.length);
		arma.updateModel(y);
		assertTrue(arma.toString(), arma.toString().contains("d=0"));
		double last = y[y.length - 1];
		// an AR(1) forecast decays towards the mean: 0.7^h of the last value
		assertEquals(0.7 * last, arma.forecastAhead(1), 0.25 + 0.1 * Math.abs(last));
		assertEquals(0, arma.forecastAhead(50), 0.3);
		assertEquals(1, arma.errorAhead(1), 0.15);
		// Far ahead, the error tends to the process deviation sqrt(1 / (1 - 0.7^2)) = sqrt(1 /
		// 0.51), about 1.40.
		assertEquals(Math.sqrt(1 / (1 - 0.49)), arma.errorAhead(50), 0.2);
	}

	@Test
	public void aRandomWalkIsDifferenced() throws PMException {
		Random random = new Random(9);
		double[] y = new double[300];
		for (int i = 1; i < y.length; i++)
			y[i] = y[i - 1] + 1 + random.nextGaussian();
		RegularARIMAAlgorithm arima = new RegularARIMAAlgorithm(y.length);
		arima.updateModel(y);
		assertTrue(arima.toString(), arima.toString().contains("d=1"));
		// A drift of 1 per step puts the forecast ten steps ahead at the last value plus 10.
		assertEquals(y[y.length - 1] + 10, arima.forecastAhead(10), 3);
		// the error of a random walk grows as the square root of the horizon
		assertEquals(2, arima.errorAhead(4) / arima.errorAhead(1), 0.3);
	}

	@Test
	public void stationarityFollowsTheRoots() {
		// 1 - 1.7z + 0.9z^2 has complex roots of modulus sqrt(1 / 0.9), about 1.054, which is
		// outside the unit circle.
		assertTrue(RegularARIMAAlgorithm.stationary(new double[] { 1.7, -0.9 }));
		// 1 - 1.1z + 0.05z^2 is -0.05 at z = 1 and 1 at z = 0, so one root lies inside the unit
		// circle.
		assertFalse(RegularARIMAAlgorithm.stationary(new double[] { 1.1, -0.05 }));
		// A coefficient of 1.0 is a unit root; no coefficients at all means white noise.
		assertFalse(RegularARIMAAlgorithm.stationary(new double[] { 1.0 }));
		assertTrue(RegularARIMAAlgorithm.stationary(new double[0]));
	}
}
