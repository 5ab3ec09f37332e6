package com.ibm.research.helix.polynomial;

/**
 * Told of each irreducible polynomial a search finds.
 */
public interface IrreduciblePolynomialFinderListener {
    void irreduciblePolynomialFound( IPolynomial p );
}
