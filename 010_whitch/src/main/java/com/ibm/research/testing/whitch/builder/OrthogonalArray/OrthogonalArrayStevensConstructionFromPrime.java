/*
 * Computes cells of a strength-2 orthogonal array modulo the prime max + 1, turning each row into
 * a pair (alpha, beta) that each column maps to a symbol.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.FactorizationException;
import com.ibm.research.testing.whitch.util.Field;
import com.ibm.research.testing.whitch.util.PrimeFactorizer;

public class OrthogonalArrayStevensConstructionFromPrime extends OrthogonalArrayAlgorithm {

  public OrthogonalArrayStevensConstructionFromPrime(int max, int k, int t) throws OAException {
    super(max, k, t);
    try {
      // The prime comes from max + 1, so the factorizer made by the superclass is replaced before
      // the prime check.
      setPrimeFactorizer(new PrimeFactorizer(max + 1));
    } catch (FactorizationException e) {
      throw new Error(e.getMessage());
    }
    if (factorizer.numDistinctPrimeFactors() != 1 || factorizer.getMultiplicity(0) != 1 || t != 2) {
      throw new IllegalArgumentException("the factorization is not of prime number");
    }
    calculateLength();
  }

  protected int calculateValue(int row, int column) {
    int prime = factorizer.getFactor(0);
    int beta = 1 + row % (prime - 1);
    int alpha = (row / (prime - 1) % (prime + 1)) - 1;

    int lambda = column - 2;

    if (lambda == -2)
      return alpha + 1;
    else if (lambda == -1)
      return beta - 1;
    else if (alpha < 0)
      return beta - 1;
    else if (alpha == lambda)
      return beta - 1;
    else {
      // Adding prime keeps the remainder non-negative; for prime 5, row 7 gives beta 4, alpha 0,
      // and column 3 gives difference 4, inverse 4, 16 % 5 = 1, value 0.
      int difference = (-lambda + alpha + prime) % prime;
      Field field = new Field(prime, 1);
      return (beta * field.inverse(difference) % prime) - 1;
    }
  }

  protected void calculateLength() {
    length = (max - 1) * (max + 1);
  }
}
