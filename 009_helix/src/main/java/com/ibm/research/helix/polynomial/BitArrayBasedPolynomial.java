package com.ibm.research.helix.polynomial;

/**
 * A polynomial over GF(2) made from a BitArray: bit i is the coefficient of x^i.
 */
public class BitArrayBasedPolynomial extends BigIntegerBasedPolynomial {

    public BitArrayBasedPolynomial( BitArray bits ) {
        super( bits.toBigInteger() );
    }
}
