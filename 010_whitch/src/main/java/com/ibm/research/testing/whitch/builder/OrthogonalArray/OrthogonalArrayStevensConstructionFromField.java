/*
 * Computes each cell of a strength-2 orthogonal array over a finite field of prime-power order,
 * splitting the row index into a pair (alpha, beta) that every column maps to a symbol.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.Field;

public class OrthogonalArrayStevensConstructionFromField extends OrthogonalArrayAlgorithm {

  public OrthogonalArrayStevensConstructionFromField(int max, int k, int t) throws OAException {
    super(max + 1, k, t);
    if (factorizer.numDistinctPrimeFactors() != 1 || t != 2) {
      throw new IllegalArgumentException("the factorization is not of prime number");
    }
    calculateLength();
  }

  protected int calculateValue(int row, int column) {
    Field field = new Field(factorizer.getFactor(0), factorizer.getMultiplicity(0));
    int primepower = field.getOrder();
    // With field order q, beta runs 1..q-1 fastest and alpha runs -1..q-1; for q = 3, row 5 gives
    // beta 2 and alpha 1.
    int beta = 1 + row % (primepower - 1);
    int alpha = (row / (primepower - 1) % (primepower + 1)) - 1;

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
      int difference = field.sub(alpha, lambda);
      return field.multiply(beta, field.inverse(difference)) - 1;
    }
  }

  protected void calculateLength() {
    length = (max - 1) * (max + 1);
  }
}
