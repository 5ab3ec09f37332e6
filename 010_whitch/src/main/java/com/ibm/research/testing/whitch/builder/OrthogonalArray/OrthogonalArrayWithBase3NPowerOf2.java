/*
 * Computes cells of a strength-3 array over GF(q), q the inherited factorizer's first prime power:
 * createLineFromEntryNumber turns each row into a combination, which columns q + 1, q and 0 copy
 * while other columns evaluate it as polynomial coefficients.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.Field;

public class OrthogonalArrayWithBase3NPowerOf2 extends OrthogonalArrayAlgorithm {

  public OrthogonalArrayWithBase3NPowerOf2(int max, int k, int t) throws OAException {
    super(max, k, t);
    if (t != 3) {
      throw new IllegalArgumentException(" t is not 3");
    }
    calculateLength();
  }

  protected int calculateValue(int row, int column) {
    // Wraps the column into 0 .. getNumber() + 1.
    column %= factorizer.getNumber() + 2;
    int[] currentCombination = createLineFromEntryNumber(row,
        (int) Math.pow(factorizer.getFactor(0), factorizer.getMultiplicity(0)));
    return calculateValue(factorizer.getFactor(0), factorizer.getMultiplicity(0), currentCombination,
        column);
  }

  protected int calculateValue(int factor, int multiplicity, int[] currentCombination, int column) {
    if (column == (int) Math.pow(factorizer.getFactor(0), factorizer.getMultiplicity(0)) + 1) {
      return currentCombination[0];
    } else if (column == (int) Math.pow(factorizer.getFactor(0), factorizer.getMultiplicity(0))) {
      return currentCombination[1];
    } else if (column == 0) {
      return currentCombination[2];
    } else if (column == 0) {
      return currentCombination[t - 1];
    }

    int returnable = 0;
    int mult = 1;
    Field field = new Field(factor, multiplicity);

    // Adds combination[i] times column^i, with mult carrying the power; in GF(5), combination 1,
    // 3, 2 at column 2 gives 1 + 6 + 8 = 15, i.e. 0.
    for (int i = 0; i < t; i++) {
      returnable = field.add(returnable, (field.multiply(currentCombination[i], mult)));

      mult = field.multiply(mult, column);
    }
    return returnable;
  }
}
