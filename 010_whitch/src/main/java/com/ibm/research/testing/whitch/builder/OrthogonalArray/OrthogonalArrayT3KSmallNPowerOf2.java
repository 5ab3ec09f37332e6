/*
 * Computes cells of a strength-3 array whose symbol count n may be composite: base-n digits of the
 * row are split per prime-power factor, each part goes through the inherited field formula, and
 * the parts are recombined into one symbol; a max of 6 is raised to 7.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.FactorizationException;
import com.ibm.research.testing.whitch.util.PrimeFactorizer;

public class OrthogonalArrayT3KSmallNPowerOf2 extends OrthogonalArrayWithBase3NPowerOf2 {

  public OrthogonalArrayT3KSmallNPowerOf2(int max, int k, int t) throws OAException {
    super(max, k, t);
    if (max == 6)
      try {
        this.setPrimeFactorizer(new PrimeFactorizer(7));
        this.max = 7;
      } catch (FactorizationException e) {
        throw new Error(e.getMessage());
      }
    if (k > this.max + 2)
      throw new IllegalArgumentException("the factorization is not of prime number");
    // Recomputed because the superclass constructor set the length before max could change.
    calculateLength();
  }

  protected int calculateValue(int row, int column) {
    int quotient = row / factorizer.getNumber();
    int remainder = row % factorizer.getNumber();

    int[][] multipliers = new int[t + 1][];

    for (int combinationIndex = 0; combinationIndex < t; combinationIndex++) {
      multipliers[combinationIndex] = new int[factorizer.numDistinctPrimeFactors()];
      // Digit combinationIndex of row in base n, least significant first; for n = 7, row 50 gives
      // digits 1, 0, 1.
      int mult = (row / ((int) Math.pow(factorizer.getNumber(), combinationIndex)))
          % factorizer.getNumber();
      // Splits the digit by the prime powers, last factor least significant.
      for (int j = factorizer.numDistinctPrimeFactors() - 1; j >= 0; j--) {
        multipliers[combinationIndex][j] = mult
            % ((int) Math.pow(factorizer.getFactor(j), factorizer.getMultiplicity(j)));
        mult /= ((int) Math.pow(factorizer.getFactor(j), factorizer.getMultiplicity(j)));
      }
    }
    multipliers[t] = new int[factorizer.numDistinctPrimeFactors()];

    int returnable = 0;
    for (int j = 0; j < factorizer.numDistinctPrimeFactors(); j++) {
      int[] currentCombination = new int[t];
      for (int combinationIndex = 0; combinationIndex < t; combinationIndex++)
        currentCombination[combinationIndex] = multipliers[combinationIndex][j];

      multipliers[t][j] = super.calculateValue(factorizer.getFactor(j),
          factorizer.getMultiplicity(j), currentCombination, column);

      // Recombines the parts in the same order, so the first factor is most significant.
      if (j != 0)
        returnable *= ((int) Math.pow(factorizer.getFactor(j), factorizer.getMultiplicity(j)));
      returnable += multipliers[t][j];
    }
    return returnable;
  }

}
