package com.ibm.research.helix.rabinfingerprints;

import java.io.IOException;

/**
 * Turns a value into the bits that its Rabin fingerprint is taken of.
 */
public interface IToBitConverter<T> {
	byte[] toBytes(T t) throws IOException;
}
