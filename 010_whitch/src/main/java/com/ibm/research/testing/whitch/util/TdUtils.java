/*
 * Static helpers for test design enumeration: the binomial coefficient, ranking and unranking of
 * k-subsets in lexicographic order, and prime, prime-power and power-of-2 tests. The number tests
 * are built on PrimeFactorizer, and each findNext method searches upward for a number that passes
 * one of them.
 */
package com.ibm.research.testing.whitch.util;

/**
 * A collection of static support methods involved in the normal use of the TestDesign
 * class.
 */

public class TdUtils {

  private static int OK = 1;

  /**
   * Uses C(n,r)=n*C(n-1,r-1)/r, where the division is exact; e.g. choose(5,2)=5*4/2=10.
   * Out-of-range r gives 0.
   */
  public static int choose(int n, int r) {
    if ((r < 0) || (r > n)) {
      return 0;
    } else if ((r == 0) || (r == n)) {
      return 1;
    } else {
      return n * choose(n - 1, r - 1) / r;
    }
  }

  /**
   * Writes the k-subset of rank bnum from base_point..base_point+v-1 into block, starting at
   * block_position. Subsets containing base_point take the first C(v-1,k-1) ranks. e.g.
   * v=4,k=2,bnum=3: 3 is not below 3, so 0 is skipped; rank 0 of {1,2,3} then gives {1,2}.
   */
  public static int decode(int v, int k, int bnum,int base_point,int block_position, int block[]) {
    if (k == 0) {
      return OK;
    } else if (k == 1) {
      block[block_position] = base_point+bnum;
      return OK;
    } else {
      if (bnum < choose(v - 1, k - 1)) {
        block[block_position] = base_point;
        return decode(v - 1, k - 1, bnum, base_point + 1, block_position + 1, block);
      } else {
        return decode(v - 1, k, bnum - choose(v - 1, k - 1), base_point + 1, block_position, block);
      }
    }
  }

  /**
   * Inverse of decode for an ascending subset starting at v_kset[base]; e.g. [1,2], v=4, k=2,
   * basepoint 0: 1 is not 0, adding C(3,1)=3, then 2-2=0, giving rank 3.
   */
  public static int encode(int v_kset[], int v, int k, int basepoint, int base) {
    if (k == 1) {
        return v_kset[base] - basepoint;
    } else if (v_kset[base] == basepoint) {
        return encode(v_kset, v - 1, k - 1, basepoint + 1, base + 1);
    } else {
        return choose(v - 1, k - 1) + encode(v_kset, v - 1, k, basepoint + 1, base);
    }
  }

  /**
   * n<=1 is excluded first, so the factorizer never throws and never reports the factor 1 here.
   */
  public static boolean isPrime(int n) {
    if (n <= 1) {
      return false;
    } else {
      try {
        PrimeFactorizer primeFactorizer = new PrimeFactorizer(n);
        if (
          (primeFactorizer.numDistinctPrimeFactors() == 1) &&
          (primeFactorizer.getMultiplicity(0) == 1)
        ) {
          return true;
        } else {
          return false;
        }
      } catch (FactorizationException e) {
        throw new Error(e.getMessage());//THIS SHOULD NEVER HAPPEN, because conditions on n are checked
      }
    }
  }

  /**
   * Inclusive: num itself is returned if prime, and values up to 1 move up to 2.
   */
  public static int findNextPrime(int num) throws FactorizationException {
    while (!isPrime(num)) {
      num++;
    }
    return num;
  }

  public static int findNextEvenPrimePower(int num) {
    while (!isPrimeEvenPower(num)) {
      num++;
    }
    return num;
  }

  // isPrimeEvenPower(n) returns true iff n is a power P**(2*k) of a positive prime P and k>=0  (k=0 counts).
  private static boolean isPrimeEvenPower(int n) {
    if (n == 1)
      return true;

    // Input 0 or below reaches the factorizer, whose exception is rethrown as Error.
    try {
      PrimeFactorizer factorization = new PrimeFactorizer(n);
      // e.g. 9=3^2 and 16=2^4 pass, 8=2^3 does not.
      if (
        (factorization.numDistinctPrimeFactors() == 1) &&
        (factorization.getMultiplicity(0) % 2 == 0)
      ) {
          return true;
      } else {
        return false;
      }
    } catch (FactorizationException e) {
      throw new Error(e.getMessage());//THIS SHOULD NEVER HAPPEN, because conditions on n are checked
    }
  }

  public static boolean isPrimePower(int n) {
    if (n <= 1) {
      return false;
    } else {
      try {
        PrimeFactorizer primeFactorizer = new PrimeFactorizer(n);
        if (primeFactorizer.numDistinctPrimeFactors() == 1) {
          return true;
        } else {
          return false;
        }
      } catch (FactorizationException e) {
        throw new Error(e.getMessage());//THIS SHOULD NEVER HAPPEN, because conditions on n are checked
      }
    }
  }

  /**
   * Strictly above num, e.g. 7 gives 8 and 8 gives 9; num of 0 or less gives 1.
   */
  public static int findNextPrimePower(int num) {
    if (num <= 0) {
      return 1;
    } else {
      num++;
      while (!TdUtils.isPrimePower(num))
        num++;
    }
    return num;
  }

  public static boolean isPowerOf2(int n) {
    if (n == 0) {
      return false;
    } else {
      boolean flag = false;
      // Bits are read lowest first; flag records whether the last bit was 1, so any bit above a 1
      // fails; e.g. 8 passes, 6 fails.
      while (n != 0) {
        if (flag) {
          return false;
        }
        flag = (n % 2 == 1);
        n /= 2;
      }
      return flag;
    }
  }

  /**
   * Returns the smallest prime-power component p^e of n; e.g. 72=2^3*3^2 gives min(8,9)=8.
   */
  public static int findMinFactor(int n) {
    if (n <= 1) {
      return 1;
    } else {
      try {
        PrimeFactorizer primeFactorizer = new PrimeFactorizer(n);
        int max = Integer.MAX_VALUE;
        int tmp;
        for (int i = 0; i < primeFactorizer.numDistinctPrimeFactors(); i++) {
          tmp = (int) Math.pow(primeFactorizer.getFactor(i), primeFactorizer.getMultiplicity(i));
          max = max < tmp ? max : tmp;
        }
        return max;
      } catch (FactorizationException e) {
        throw new Error(e.getMessage());//THIS SHOULD NEVER HAPPEN, because conditions on n are checked
      }
    }
  }
}
