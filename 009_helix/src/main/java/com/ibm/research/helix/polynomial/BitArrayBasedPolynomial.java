package com.ibm.research.helix.polynomial;

import java.math.BigInteger;

/**
 * A polynomial over GF(2) held as a BitArray: bit i is the coefficient of x^i.
 */
public class BitArrayBasedPolynomial implements IPolynomial {
    private final BitArray bits;

    public BitArrayBasedPolynomial( BitArray bits ) {
        this.bits = bits;
    }

    /**
     * Whether this polynomial is irreducible, by Rabin's exact test. No caller sets the flag; the
     * test is the same either way.
     */
    public boolean irreducibilityTest( boolean flag ) {
        return PolynomialUtils.isIrreducible( bits.toBigInteger() );
    }

    @Override
    public BigInteger toBigInteger() {
        return bits.toBigInteger();
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof IPolynomial && toBigInteger().equals( ( (IPolynomial) o ).toBigInteger() );
    }

    @Override
    public int hashCode() {
        return toBigInteger().hashCode();
    }

    @Override
    public String toString() {
        return PolynomialUtils.toString( toBigInteger() );
    }
}
