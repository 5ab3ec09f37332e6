package com.ibm.research.helix.polynomial;

import java.math.BigInteger;

/**
 * A polynomial over GF(2) of degree at most 63 held in a long: bit i is the coefficient of x^i.
 */
public class LongBasedPolynomial implements IPolynomial {
    private final long value;

    public LongBasedPolynomial( long value ) {
        this.value = value;
    }

    /** Whether this polynomial is irreducible, by Rabin's exact test. */
    public boolean irreducibilityTest() {
        return PolynomialUtils.isIrreducible( toBigInteger() );
    }

    @Override
    public BigInteger toBigInteger() {
        final BigInteger low = BigInteger.valueOf( value & Long.MAX_VALUE );
        return value < 0 ? low.setBit( 63 ) : low;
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
