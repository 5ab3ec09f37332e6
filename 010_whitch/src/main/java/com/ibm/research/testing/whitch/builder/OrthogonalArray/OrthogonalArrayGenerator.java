package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.TdUtils;

/**
 * this class provides methods to build an orthogonal array OA(n_1, ..., n_k,
 * t) <br>
 * <p>
 * The construction algorithm is chosen by the Navigator. Mixed arrays are
 * represented by a uniform one whose max value is the maximum of all n_i;
 * values not allowed in a column are replaced by "don't care" values.
 * Columns with n_i less or equal to 1 are kept to zero.
 */
public class OrthogonalArrayGenerator {

	/**
	 * return an orthogonal array OA(n_1, ..., n_k, t) <br>
	 * columns whose n_i max values are either less or egual to 1 are ignored
	 * while generating the OA and values on these columns are kept to zeros.
	 */
	public static Matrix createOrthogonalArray(int[] n, int t) {

		// Columns with n_i <= 1 are removed before building, so they never raise max or the column
		// count.
		int[] newN = disgardColumntWithSimpleValue(n);
		// If every column was removed, max is 0 and an empty matrix with 0 columns comes back.
		int max = findMaxValue(newN);
		Matrix matrix = OrthogonalArrayGenerator.createOrthogonalArray(max,
				newN.length, t);
		if (matrix == null) {
			return null;
		}
		// setDontCares indexes n by column, so it must receive newN, whose length matches the
		// matrix width.
		matrix = setDontCares(matrix, newN);
		// When no column was removed, the matrix is returned without being rebuilt.
		if (newN.length == n.length) {
			return matrix;
		}
		return buildSimpleColumns(matrix, n);
	}// END of createOrthogonalArray(int[] , int )

	/**
	 * returns the n_i values that are greater than 1.
	 */
	private static int[] disgardColumntWithSimpleValue(int[] n) {
		int columns = 0;

		for (int i = 0; i < n.length; ++i) {
			if (n[i] <= 1) {
				columns++;
			}
		}

		int[] newN = new int[n.length - columns];

		for (int i = 0, j = 0; i < n.length; ++i) {
			if (n[i] > 1) {
				newN[j] = n[i];
				++j;
			}
		}
		return newN;
	}

	private static int findMaxValue(int[] n) {
		int max = 0;

		for (int i = 0; i < n.length; ++i) {
			max = max < n[i] ? n[i] : max;
		}
		return max;
	}

	/**
	 * return an orthogonal array OA(max, k, t) <br>
	 * An orthogonal array of strength t and with max symbols and k columns,
	 * is an 
	 * N*k array of entries of value 0..max-1, 
	 * such that any combination of t columns of 
	 * the array contains each combination of t values exactly once. 
	 * <p>
	 * If k or max is 0, or k is less than t, an empty matrix with k columns is
	 * returned.
	 */
	public static Matrix createOrthogonalArray(int max, int k, int t) {

		// An empty matrix with k columns is returned here, instead of asking the Navigator.
		if (k == 0 || max == 0 || k < t) {
			return new Matrix(k);
		}

		int i = Integer.MAX_VALUE;
		return createArray(max, k, t, i);

	}

	private static Matrix createArray(int max, int k, int t, int i) {
		try {
			AlgorithmType algorithmType = Navigator.navigate(t, max, k);
			OrthogonalArrayAlgorithm algorithm = null;
			// Each branch tests a different AlgorithmType constant, so at most one of them
			// assigns.
			if (algorithmType == AlgorithmType.N_PRIME_K_SMALL) {
				algorithm = new OrthogonalArrayWithPrime(max, k, t);
			}
			if (algorithmType == AlgorithmType.N_PRIME_POWER_K_SMALL) {
				algorithm = new OrthogonalArrayWithField(max, k, t);
			}
			if (algorithmType == AlgorithmType.T_3_N_2_POWER_K_SMALL) {
				algorithm = new OrthogonalArrayWithBase3NPowerOf2(max, k, t);
			}
			if (algorithmType == AlgorithmType.T_2_N_2) {
				algorithm = new OrthogonalArrayT2N2(max, k, t);
			}
			if (algorithmType == AlgorithmType.K_SMALL) {
				algorithm = new OrthogonalArrayKSmall(max, k, t);
			}			
			if (algorithmType == AlgorithmType.T_3_K_SMALL) {
				algorithm = new OrthogonalArrayT3KSmallNPowerOf2(max, k, t);
			}
			if (algorithmType == AlgorithmType.STEVENS_PRIME) {
				algorithm = new OrthogonalArrayStevensConstructionFromPrime(max, k,
						t);
			}
			if (algorithmType == AlgorithmType.STEVENS_FIELD) {
				algorithm = new OrthogonalArrayStevensConstructionFromField(max, k,
						t);
			}
			if (algorithmType == AlgorithmType.STEVENS_FIELD_RECURSIVE) {
				algorithm = new OrthogonalArrayRecursiveStevensConstruction(max, k,
						t);
			}
			if (algorithmType == AlgorithmType.T_2_N_PRIME_POWER) { 
				algorithm = new OrthogonalArrayRecursiveT2NPrimePower(max, k, t);
			}
			if (algorithmType == AlgorithmType.T_2) { 
				algorithm = new OrthogonalArrayRecursiveT2(max, k, t);
			}
			if (algorithmType == AlgorithmType.T_3) { 
				algorithm = new OrthogonalArrayDoublerT3(max, k, t);
			}
			if (algorithmType == AlgorithmType.T_4) { 
				algorithm = new OrthogonalArrayDoublerT4(max, k, t);
			}
			// Falls back to the default algorithm when the Navigator returns NONE or no branch
			// matched.
			if (algorithmType == AlgorithmType.NONE || algorithm == null) {
				algorithm = new OrthogonalArrayDefaultAlgorithm(max, k, t);
			}
			return algorithm.build();
		} catch (OAException e) {
			// thi should never happen
			throw new Error(e.getMessage());
		}
	}

	/**
	 * tries to replace the generated matrix by one built with the next prime
	 * power as max value, when that one is expected to be smaller.
	 * 
	 * @param matrix
	 *            the matrix generated
	 * @param max
	 *            the max value of this matrix
	 * @param k
	 *            the number of columns of this generated matrix
	 * @param t
	 *            the strength of the matrix
	 * @param i
	 *            the smallest length achieved so far
	 * @return the matrix or its optimization with the same strength t
	 */
	private static Matrix optimize(Matrix matrix, int max, int k, int t, int i) {
		// i keeps the smaller of the current length and the best length so far.
		i = matrix.getLength() > i ? i : matrix.getLength();
		try {

			int prevPrime = TdUtils.findNextPrimePower(max);

			// This is the hoped-for length prevPrime^t. For example, prevPrime 4 and t=2 give 16.
			int nextHope = (int) Math.pow(prevPrime, t);

			if (i > (nextHope + max - prevPrime)
					|| Navigator.navigate(t, max, k) == AlgorithmType.NONE) {
				Matrix optimizationAttempt = createArray(prevPrime, k, t, i);
				// The attempt is kept if it is shorter than the current length plus (max -
				// prevPrime), or if the Navigator has no algorithm for max.
				if (optimizationAttempt.getLength() < matrix.getLength()
						+ (max - prevPrime)
						|| Navigator.navigate(t, max, k) == AlgorithmType.NONE) {
					matrix = optimizationAttempt;
				}
			}

			return matrix;
		} catch (OAException e) {

			// thi should never happen
			throw new Error(e.getMessage());

		}
	}

	/**
	 * replace every value not less than n_j in column j by n_j ("don't care")
	 * 
	 * @param array
	 * @param n
	 * @return the same array
	 */
	private static Matrix setDontCares(Matrix array, int[] n) {
		for (int i = 0; i < array.getLength(); ++i) {
			for (int j = 0; j < array.getWidth(); ++j) {
				// Values at or above n_j collapse to n_j. For example, with n_j=3 and max=5, the
				// values 3 and 4 both become 3.
				if (array.get(i, j) >= n[j]) {
					array.set(i, j, n[j]); // don't care value
				}
			}
		}

		return array;
	}

	/**
	 * insert zero columns where the max value is less or equal to 1
	 */
	private static Matrix buildSimpleColumns(Matrix array, int[] maxValues) {
		// The output width is the full n length, including the removed columns.
		Matrix newMatrix = new Matrix(maxValues.length);
		 
		for (int i = 0; i < array.getLength(); ++i) {
			newMatrix.addEmptyEntry();
			for (int j = 0, p = 0; j < maxValues.length; ++j) {
			
				// p advances only on kept columns, so it walks the compressed array in order.
				if (maxValues[j] <= 1) {
					newMatrix.set(i,j, 0);
				} else {
					newMatrix.set(i, j, array.get(i, p));
					p++;
				}
			}
		}

		return newMatrix;
	}

	

}//END of OrthogonalArrayGenerator Class
