/*
 * Checks RegularFFTSeasonSelector against synthetic series built by waves, which sums a 12-period
 * sine, a 30-period cosine, a linear trend and seeded Gaussian noise. The test asserts the single
 * season length picked and the ranked list of two lengths. It also asserts that a pure trend with
 * noise gives -1 from getSeasonLength and {1} from getMultiSeasonLength, and it exercises the
 * overload that takes a second integer argument.
 */
package com.ibm.watson.pm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.watson.pm.PMException;

import org.junit.Test;

import java.util.Random;

public class RegularFFTSeasonSelectorTest {

	private static double[] waves(int n, double a12, double a30, double slope, double noise) {
		// The fixed seed 5 makes the noise, and so every assertion, come out the same on each run.
		Random random = new Random(5);
		double[] y = new double[n];
		for (int i = 0; i < n; i++)
			y[i] = slope * i + a12 * Math.sin(2 * Math.PI * i / 12) + a30 * Math.cos(2 * Math.PI * i / 30) + noise * random.nextGaussian();
		return y;
	}

	@Test
	public void findsTheSeasonLength() throws PMException {
		RegularFFTSeasonSelector selector = new RegularFFTSeasonSelector();
		assertEquals(12, selector.getSeasonLength(waves(100, 3, 0, 0.5, 0.1)));
		assertArrayEquals(new int[] { 30, 12 }, selector.getMultiSeasonLength(2, waves(240, 2, 3, 0, 0)));
		assertEquals(12, selector.getSeasonLength(waves(240, 2, 3, 0, 0), 20));
		assertEquals(-1, selector.getSeasonLength(waves(200, 0, 0, 1, 1)));
		assertArrayEquals(new int[] { 1 }, selector.getMultiSeasonLength(2, waves(200, 0, 0, 1, 1)));
		assertEquals(1, selector.getSeasonLength(waves(120, 3, 0, 0, 0), 6));
	}
}
