/*
 * Computes cells of a strength-2 orthogonal array with two symbols, where the row count is the
 * smallest i allowing k columns and each column is decoded into positions holding 0.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.TdUtils;

public class OrthogonalArrayT2N2 extends OrthogonalArrayAlgorithm {

  public OrthogonalArrayT2N2(int max, int k, int t) throws OAException {
    super(max, k, t);
    if (factorizer.numDistinctPrimeFactors() != 1 || factorizer.getFactor(0) != 2
        || factorizer.getMultiplicity(0) != 1 || t != 2) {
      throw new IllegalArgumentException("the factorization is not of prime number");
    }
    calculateLength();
  }

  protected int calculateValue(int row, int column) {
    if (row == 0)
      return 0;
    // Zero positions per column: length 6 gives 5 - 3 = 2; a row gets 0 when it equals length - 1
    // minus one of them.
    int zeroNum = length - 1 - (length + 1) / 2;
    int[] arr = new int[zeroNum];
    TdUtils.decode(length - 1, zeroNum, column, 0, 0, arr);
    for (int i = 0; i < zeroNum; i++) {
      if (length - 1 - arr[i] == row)
        return 0;
    }
    return 1;
  }

  protected void calculateLength() {
    for (int i = 1; i != 0; i++) {
      if (k <= TdUtils.choose(i - 1, (i + 1) / 2)) {
        length = i;
        return;
      }
    }
    length = -1;
  }
}
