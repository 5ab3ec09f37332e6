package com.ibm.research.helix.polynomial;

import java.math.BigInteger;

/**
 * A polynomial over GF(2). Polynomials with the same coefficients are equal, whatever holds them.
 */
public interface IPolynomial {
    /** The coefficients as bits: bit i is the coefficient of x^i. */
    BigInteger toBigInteger();
}
