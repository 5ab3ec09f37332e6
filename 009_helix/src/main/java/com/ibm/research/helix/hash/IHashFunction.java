package com.ibm.research.helix.hash;

import java.io.IOException;
import java.math.BigInteger;

/**
 * A hash function on values of type T. The digest is a non-negative number, which may be wider
 * than 64 bits.
 */
public interface IHashFunction<T> {
	BigInteger hash(T t) throws IOException;
}
