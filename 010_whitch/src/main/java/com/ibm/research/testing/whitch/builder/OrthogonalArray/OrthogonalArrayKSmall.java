package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.FactorizationException;
import com.ibm.research.testing.whitch.util.PrimeFactorizer;

/**
 * this class implements a construction of orthogonal array OA(max, k) for k <= max + 2
 *
 */
public class OrthogonalArrayKSmall extends OrthogonalArrayWithField {

	public OrthogonalArrayKSmall(int max, int k, int t) throws OAException {
		super(max, k, t);
		// Special cases for 6
		if (max == 6) {
			try {
				setPrimeFactorizer(new PrimeFactorizer(7));
			} catch (FactorizationException e) {
				// this should never happen
				throw new Error(e.getMessage());
			}
			this.max = 7;
		}
		
		// This uses the updated max, so for 6 it allows k up to 9.
		if(k > max + 2){
			throw new IllegalArgumentException("the factorization is not of prime number");

		}
		
		calculateLength(); 
	}

	/**
	 * calculates the value of a position in this OA
	 *
	 */
	@Override
	protected int calculateValue(int row, int column) {
		int quotient = row / factorizer.getNumber(); 
		int remainder = row % factorizer.getNumber(); 
		// Rows 0 to t-1 hold per-digit residues, and row t holds each prime power's result.
		int[][] multipliers = new int[t + 1][];
		
		for (int i = 0; i < t; i++) {
			multipliers[i] = new int[factorizer.numDistinctPrimeFactors()];
			// This is digit i of row in base N. For example, with N=7, row 23 and i=1, the digit
			// is 3.
			int mult = (row / (int) Math.pow(factorizer.getNumber(), i)) % factorizer.getNumber();
			
			for (int j = factorizer.numDistinctPrimeFactors() - 1; j >= 0; j--) {
				// The digit is split into residues, one for each prime power of N, with the last
				// factor taken first.
				multipliers[i][j] = mult % (int)Math.pow(factorizer.getFactor(j), factorizer.getMultiplicity(j));
				mult /= (int)Math.pow(factorizer.getFactor(j), factorizer.getMultiplicity(j));
			}
		}

		// Now that we have all the column multipliers in prime factorization form, we need to multiply through for each prime factor.
		multipliers[t] = new int[factorizer.numDistinctPrimeFactors()];
		
		int returnable = 0;
		
		for (int j = 0; j < factorizer.numDistinctPrimeFactors(); j++) {
			int[] currentCombination = new int[t];
			for (int i = 0; i < t; i++) {
				currentCombination[i] = multipliers[i][j];
			}
			
			multipliers[t][j] = super.calculateValue(factorizer.getFactor(j), factorizer.getMultiplicity(j), currentCombination, column);
		
			// Results are recombined in mixed radix, with factor 0 as the most significant part.
			if (j != 0)
				returnable *= (int)Math.pow(factorizer.getFactor(j), factorizer.getMultiplicity(j));
			returnable += multipliers[t][j];
		}
		
		return returnable;
	}
	
}//END of OrthogonalArrayKSmall Class
