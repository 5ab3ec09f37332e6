/*
 * Does arithmetic in a finite field with prime^power elements, each stored as an int from 0 to
 * order-1 whose base-prime digits are polynomial coefficients, lowest digit first. With power 1
 * this is plain arithmetic mod prime. Otherwise the constructor searches for a polynomial under
 * which the element x, encoded as prime, has period order-1, and keeps tables for reducing high
 * powers of x. multiply uses those tables and the shared working arrays, and inverse and period
 * both call multiply.
 */
package com.ibm.research.testing.whitch.util;

/**
 * finite fields used for carrying out computations in TestDesign enumeration and
 * decoding.
 */

public class Field {
  private static final int INPUT1 = 0;
  private static final int INPUT2 = 1;
  private static final int RESULT = 2;
  private int primitivePoly[] = null;
  private  int power;
  private int prime;
  /**
   * rootToTheNPlus[i] holds x^(power+i) reduced below degree power; row 0 is primitivePoly itself,
   * so x^power equals primitivePoly.
   */
  private int rootToTheNPlus[][];
  private int working[][];
  private int order;

  public Field(int p, int n) {
    power = n;
    prime = p;
    order = 1;
    for (int i=0; i<power; i++) {
      order *= prime;
    }

    if (n>1) {
      int testPoly,i,leadcoeff,m;

      primitivePoly = new int[power];
      working = new int[3][];
      working[INPUT1] = new int[power];
      working[INPUT2] = new int[power];
      working[RESULT] = new int[power];

      rootToTheNPlus = new int[power-1][];
      rootToTheNPlus[0] = primitivePoly;
      // Each candidate is encoded into primitivePoly. Each table row is then the previous row
      // times x, with its overflowing leading coefficient folded back through primitivePoly. The
      // candidate is kept once x generates every nonzero element.
      for (testPoly=prime+1; testPoly<order; testPoly++) {
        encode(testPoly,primitivePoly);

        for (i = 1;i<power-1;i++) {
          rootToTheNPlus[i] = new int[power];
          leadcoeff = rootToTheNPlus[i-1][power-1];
          for (m=power-2; m>=0; m--) {
            rootToTheNPlus[i][m+1] = rootToTheNPlus[i-1][m];
          }
          rootToTheNPlus[i][0] = 0;
          for (m=0;m<power;m++) {
            rootToTheNPlus[i][m] = (rootToTheNPlus[i][m] + leadcoeff*primitivePoly[m])%prime;
          }
        }

        if (period(prime) == order-1) {
          return;
        }
      }
    }
  }

  public int getOrder() {
    return order;
  }

  public int add(int i, int j) {
    int result = 0;
    // Adds digit by digit mod prime with no carry; e.g. prime 3, add(5,7): digits (2,1)+(1,2) give
    // (0,0), so 0.
    for (int mult=1; mult<order; mult *= prime) {
      result += ((i+j)%prime)*mult;
      i /= prime;
      j /= prime;
    }
    return result;
 }

  public int sub(int i, int j) {
    int result = 0;
    for (int mult=1; mult<order; mult *= prime) {
      // Adding prime keeps each digit difference non-negative before the modulo.
      result += ((i%prime-j%prime+prime)%prime)*mult;
      i /= prime;
      j /= prime;
    }
    return result;
  }

  public int multiply(int i, int j) {
    if (power == 1) {
      return (i*j)%prime;
    } else {
      encode(i,working[INPUT1]);
      encode(j,working[INPUT2]);
      for (int k=0; k<power; k++) {
        int coeff=0;
        for (int m=0; m<=k; m++) {
          coeff += working[INPUT1][m]*working[INPUT2][k-m];
        }
        working[RESULT][k] = coeff%prime;
      }
      // Coefficients of degree power to 2*power-2 are folded back with the reduced powers of x;
      // the m bounds keep both indices below power.
      for (int k=power; k<2*power-1; k++) {
        int coeff=0;
        for (int m=power-1; m>k-power; m--) {
          coeff += working[INPUT1][m]*working[INPUT2][k-m];
        }
        coeff %= prime;
        for (int m=0; m<power; m++) {
          working[RESULT][m] = (working[RESULT][m] + coeff*rootToTheNPlus[k-power][m]) % prime;
        }
      }
      return decode(working[RESULT]);
    }
  }

  public int inverse(int i) {
    if (i==0) {
      return -1;
    } else if (i==1) {
      return 1;
    } else {
      // Since i^period is 1, i^(period-1) is the inverse; 0 has none and gives -1.
      int period = period(i)-1;
      int res = 1;
      while (period>0) {
        period--;
        res = multiply(res,i);
      }
      return res;
    }
  }
	  
  public int period (int i) {
    if (i==0) {
      return -1;
    } else {
      int result = 1;
      int jToTheR = i;
      // Counts multiplications until the power returns to 1; e.g. prime 5, i=2: 2,4,3,1 gives
      // period 4.
      while (jToTheR != 1) {
        jToTheR = multiply(jToTheR,i);
        result++;
      }
      return result;
    }
  }

  /**
   * Digits are lowest first; e.g. prime 3, [1,2] decodes to 1+2*3=7, and encode(7) writes [1,2].
   */
  public int decode(int [] poly) {
    int result = 0;
    int mult = 1;

    for (int j=0; j<power; j++) {
      result += poly[j] * mult;
      mult *= prime;
    }
    return result;
  }

  public void encode(int i, int [] poly) {
    for (int j=0; j<power; j++) {
      poly[j] = i % prime;
      i /= prime;
    }
  }
}
