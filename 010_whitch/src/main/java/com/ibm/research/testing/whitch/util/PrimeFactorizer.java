/*
 * Factorizes a positive integer at construction by repeated smallest-divisor trial division.
 * Distinct primes are stored in ascending order in one list and their multiplicities in a parallel
 * list, which the getters read by index. The input 1 is stored as factor 1 with multiplicity 1,
 * and input below 1 throws.
 */
package com.ibm.research.testing.whitch.util;

import java.util.LinkedList;
import java.util.List;

public class PrimeFactorizer {
  private int number;
  private List factor = new LinkedList();
  private List multiplicity = new LinkedList();

  public PrimeFactorizer(int number) throws FactorizationException {
    this.number = number;
    if (number < 1)
      throw new FactorizationException("can not factorize integer lower then 1");
    if (number == 1) {
      factor.add(new Integer(1));
      multiplicity.add(new Integer(1));
      return;
    }
    int CurrentFactor = -1;

    int spd;
    int LastDivisor = 1;
    // Smallest prime divisors come out non-decreasing, so a repeat of the last one raises its
    // multiplicity; e.g. 12 yields 2,2,3, giving factors [2,3] and multiplicities [2,1].
    do {
      spd = SmallestPrimeDivisor(number);
      if (spd == LastDivisor) {
        //PROMOTE THE CURRENT FACTOR
        int currentMultiplicity = ((Integer) multiplicity.get(multiplicity.size()-1)).intValue();
        multiplicity.remove(multiplicity.size()-1);
        multiplicity.add(new Integer(currentMultiplicity + 1));
      } else {
        //LAUNCH NEW PRIME FACTOR
        CurrentFactor++;
        LastDivisor = spd;
        factor.add(new Integer(spd));
        multiplicity.add(new Integer(1));
      }
      number /= spd;
    } while (number > 1);
  }

  /**
   * Tries 2, then odd numbers up to the square root; the first divisor found is necessarily prime,
   * and if none divides, n itself is prime.
   */
  private int SmallestPrimeDivisor(int n) {
    if (n % 2 == 0)
      return 2;
    //TRY WITH 3,5,7,9,...
    int i;
    for (i = 3; i * i <= n; i += 2) {
      if (n % i == 0) {
        return i;
      }
    }
    return n;//number is prime
  }

  public int numDistinctPrimeFactors() {
    return factor.size();
  }

  public int getMultiplicity(int index) {
    if ((index < 0) || (index >= numDistinctPrimeFactors()))
      throw new IndexOutOfBoundsException("index out of bounds");
    else
      return ((Integer) multiplicity.get(index)).intValue();
  }

  public int getFactor(int index) {
    if ((index < 0) || (index >= numDistinctPrimeFactors()))
      throw new IndexOutOfBoundsException("index out of bounds");
    else
      return ((Integer) factor.get(index)).intValue();
  }

  /**
   * The loop divides the constructor parameter, not the field, so this returns the original input.
   */
  public int getNumber() {
    return number;
  }
}
