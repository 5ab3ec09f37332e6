package com.ibm.watson.pm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ibm.watson.pm.PMException;

import org.junit.Test;

import java.util.Random;

public class RegularFFTSeasonSelectorTest {

	private static double[] waves(int n, double a12, double a30, double slope, double noise) {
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

	@Test
	public void circularBufferAddressesSlotsModuloItsSize() {
		CircularBuffer b = new CircularBuffer(4, 7);
		b.setValue(5, 1);
		b.setValue(-2, 2);
		assertEquals(1, b.getValue(1), 0);
		assertEquals(1, b.getValue(-3), 0);
		assertEquals(2, b.getValue(2), 0);
		assertEquals(7, b.getValue(3), 0);
		CircularBuffer copy = b.clone();
		assertEquals(b, copy);
		copy.setValue(0, 9);
		assertEquals(7, b.getValue(0), 0);
		assertNotEquals(b, copy);
		b.clear();
		assertEquals(7, b.getValue(1), 0);
	}
}
