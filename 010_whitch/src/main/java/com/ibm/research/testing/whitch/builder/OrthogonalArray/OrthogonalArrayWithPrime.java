/*
 * Computes cells of an orthogonal array of strength t modulo a prime p, turning each row into a
 * combination that columns 0 and 1 copy and other columns evaluate as a polynomial at column - 1.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

public class OrthogonalArrayWithPrime extends OrthogonalArrayAlgorithm {

  public OrthogonalArrayWithPrime(int max, int k, int t) throws OAException {
    super(max, k, t);
    if (factorizer.numDistinctPrimeFactors() != 1 || factorizer.getMultiplicity(0) != 1) {
      throw new IllegalArgumentException("the factorization is not of prime number");
    }
    calculateLength();
  }

  protected int calculateValue(int row, int column) {
    int prime = 1;
    prime = factorizer.getFactor(0);
    column %= prime + 1;
    int[] currentCombination = createLineFromEntryNumber(row, prime);
    if (column == 0) {
      return currentCombination[0];
    } else if (column == 1) {
      return currentCombination[t - 1];
    }

    int returnable = 0;
    for (int i = 0; i < t; i++) {
      returnable += (currentCombination[i] * ((int) Math.pow(column - 1, i)));
      // For p = 5, combination 4, 2 at column 3 gives 4 + 2*2 = 8, reduced to 3.
      returnable %= prime;
    }
    return returnable;
  }

}
