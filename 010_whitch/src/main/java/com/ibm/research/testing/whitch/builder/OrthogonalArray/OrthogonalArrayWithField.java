/*
 * Computes cells of an orthogonal array of strength t over GF(q), q the inherited factorizer's
 * first prime power: each row is turned into a combination by createLineFromEntryNumber, column q
 * copies its first entry and column 0 its last, and other columns evaluate it as polynomial
 * coefficients.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.Field;

public class OrthogonalArrayWithField extends OrthogonalArrayAlgorithm {

  public OrthogonalArrayWithField(int max, int k, int t) throws OAException {
    super(max, k, t);
    calculateLength();
  }

  protected int calculateValue(int row, int column) {
    column %= factorizer.getNumber() + 1;
    int[] currentCombination = createLineFromEntryNumber(row,
        (int) Math.pow(factorizer.getFactor(0), factorizer.getMultiplicity(0)));
    return calculateValue(factorizer.getFactor(0), factorizer.getMultiplicity(0), currentCombination,
        column);
  }

  protected int calculateValue(int factor, int multiplicity, int[] currentCombination, int column) {
    if (column == (int) Math.pow(factorizer.getFactor(0), factorizer.getMultiplicity(0))) {
      return currentCombination[0];
    } else if (column == 0) {
      return currentCombination[t - 1];
    }

    int returnable = 0;
    int mult = 1;
    Field field = new Field(factor, multiplicity);

    // mult holds column^i; in GF(3), combination 2, 1 at column 2 gives 2 + 1*2 = 4, i.e. 1.
    for (int i = 0; i < t; i++) {
      returnable = field.add(returnable, (field.multiply(currentCombination[i], mult)));

      mult = field.multiply(mult, column);
    }
    return returnable;
  }
}
