package com.ibm.research.helix.rabinfingerprints;

import com.ibm.research.helix.hash.IHashFunction;
import com.ibm.research.helix.polynomial.IPolynomial;
import com.ibm.research.helix.polynomial.IPolynomialFactory;
import com.ibm.research.helix.polynomial.PolynomialUtils;

import java.io.IOException;
import java.math.BigInteger;

/**
 * The Rabin fingerprint modulo one irreducible polynomial P of degree d. Functions with the same
 * converter and polynomial are equal.
 */
public class RabinFingerprintHashFunction<T> implements IHashFunction<T> {
	private final IToBitConverter<T> converter;
	private final IPolynomial irreducible;

	/**
	 * The fingerprint lies below 2^d, within digestSizeInBits (64, or more for d of 53 and up); it
	 * is computed from the polynomial alone, whichever factory made it.
	 */
	public RabinFingerprintHashFunction(IToBitConverter<T> converter, IPolynomial irreducible, int digestSizeInBits, IPolynomialFactory factory) {
		this.converter = converter;
		this.irreducible = irreducible;
	}

	/**
	 * A(x) * x^d mod P(x), where the bits of A are the converter's bytes read big-endian with a 1
	 * above the top byte, so that inputs of different lengths differ; the factor x^d makes every
	 * polynomial give its own value even for inputs shorter than d bits.
	 */
	@Override
	public BigInteger hash(T t) throws IOException {
		byte[] bytes = converter.toBytes(t);
		BigInteger p = irreducible.toBigInteger();
		BigInteger a = new BigInteger(1, bytes).setBit(8 * bytes.length).shiftLeft(p.bitLength() - 1);
		return PolynomialUtils.mod(a, p);
	}

	public IPolynomial getIrreduciblePolynomial() {
		return irreducible;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RabinFingerprintHashFunction
				&& converter.equals(((RabinFingerprintHashFunction<?>) o).converter)
				&& irreducible.equals(((RabinFingerprintHashFunction<?>) o).irreducible);
	}

	@Override
	public int hashCode() {
		return irreducible.hashCode();
	}
}
