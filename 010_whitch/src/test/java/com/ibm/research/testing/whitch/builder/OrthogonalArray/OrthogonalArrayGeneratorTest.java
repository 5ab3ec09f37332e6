/*
 * Calls OrthogonalArrayGenerator directly and checks its matrices by counting the distinct value
 * combinations in chosen columns. The cases are mixed levels, prime and non-prime level counts,
 * strength 3, and a width of 20.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Orthogonal arrays as library calls: every t columns hold every combination of their levels.
 */
public class OrthogonalArrayGeneratorTest {

	/** Counts the distinct value pairs of two columns within the given levels. */
	private static int pairs(Matrix m, int c1, int c2, int levels1, int levels2) {
		Set seen = new HashSet();
		for (int i = 0; i < m.getLength(); i++) {
			int a = m.get(i, c1), b = m.get(i, c2);
			// Values outside 0 to levels-1 are not counted, so a column with extra levels yields
			// only the pairs that fit the attribute.
			if (a >= 0 && a < levels1 && b >= 0 && b < levels2) {
				seen.add(a + "," + b);
			}
		}
		return seen.size();
	}

	@Test
	public void mixedLevelsAtStrengthTwo() {
		int[] levels = { 2, 3, 3, 5 };
		Matrix m = OrthogonalArrayGenerator.createOrthogonalArray(levels, 2);
		assertEquals(4, m.getWidth());
		// 25 rows is 5², the square of the largest level. Every pair of columns must hold
		// levels[i]·levels[j] pairs, e.g. 2·5 = 10 for columns 0 and 3.
		assertEquals(25, m.getLength());
		for (int i = 0; i < 4; i++) {
			for (int j = i + 1; j < 4; j++) {
				assertEquals(levels[i] * levels[j], pairs(m, i, j, levels[i], levels[j]));
			}
		}
	}

	@Test
	public void primeLevelsAreBalanced() {
		Matrix m = OrthogonalArrayGenerator.createOrthogonalArray(3, 4, 2);
		// 9 rows holding all 9 pairs of 3 levels means each pair appears exactly once.
		assertEquals(9, m.getLength());
		for (int i = 0; i < 4; i++) {
			for (int j = i + 1; j < 4; j++) {
				assertEquals(9, pairs(m, i, j, 3, 3));
			}
		}
	}

	@Test
	public void stevensOverAFieldCoversEveryPair() {
		Matrix m = OrthogonalArrayGenerator.createOrthogonalArray(15, 6, 2);
		for (int i = 0; i < 6; i++) {
			for (int j = i + 1; j < 6; j++) {
				assertEquals(225, pairs(m, i, j, 15, 15));
			}
		}
	}

	@Test
	public void strengthThreeCoversTriples() {
		Matrix m = OrthogonalArrayGenerator.createOrthogonalArray(2, 5, 3);
		Set triples = new HashSet();
		for (int i = 0; i < m.getLength(); i++) {
			triples.add(m.get(i, 0) + "," + m.get(i, 2) + "," + m.get(i, 4));
		}
		// Columns 0, 2 and 4 must hold all 2³ = 8 triples.
		assertEquals(8, triples.size());
		assertTrue(m.getLength() >= 8);
	}

	@Test
	public void recursiveStevensStaysInsideItsWidth() {
		Matrix m = OrthogonalArrayGenerator.createOrthogonalArray(6, 20, 2);
		assertEquals(20, m.getWidth());
		assertEquals(36, pairs(m, 0, 19, 6, 6));
	}
}
