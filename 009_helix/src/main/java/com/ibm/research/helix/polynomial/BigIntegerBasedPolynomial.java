package com.ibm.research.helix.polynomial;

import java.math.BigInteger;

/**
 * A polynomial over GF(2) held as a BigInteger: bit i is the coefficient of x^i.
 */
public class BigIntegerBasedPolynomial implements IPolynomial {
    private final BigInteger value;

    /** The bytes are read as an unsigned big-endian number. */
    public BigIntegerBasedPolynomial( byte[] byteRepresentation ) {
        this( new BigInteger( 1, byteRepresentation ) );
    }

    public BigIntegerBasedPolynomial( BigInteger value ) {
        this.value = value;
    }

    /**
     * Whether this polynomial is irreducible, by Rabin's exact test. No caller sets the flag; the
     * test is the same either way.
     */
    public boolean irreducibilityTest( boolean flag ) {
        return PolynomialUtils.isIrreducible( value );
    }

    @Override
    public BigInteger toBigInteger() {
        return value;
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof IPolynomial && value.equals( ( (IPolynomial) o ).toBigInteger() );
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return PolynomialUtils.toString( value );
    }
}
