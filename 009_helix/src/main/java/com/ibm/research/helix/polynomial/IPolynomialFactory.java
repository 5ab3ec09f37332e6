package com.ibm.research.helix.polynomial;

import java.util.Random;
import java.util.Set;

/**
 * Makes polynomials over GF(2) of one representation.
 */
public interface IPolynomialFactory {
    /** The polynomial whose coefficients are the bits of the bytes, read as an unsigned big-endian number. */
    IPolynomial createPolynomial( byte[] byteRepresentation );

    /** Up to maxSize distinct irreducible polynomials of the given prime degree, drawn with rnd. */
    Set<IPolynomial> genIrreduciblePolynomials( int degree, long maxSize, Random rnd, boolean deterministic );
}
