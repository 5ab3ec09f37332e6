package com.ibm.research.helix.hash;

import java.util.Iterator;
import java.util.Random;

/**
 * A family of hash functions on values of type T, from which distinct members are drawn.
 */
public interface IHashFunctionFamily<T> {
	/** Up to k distinct members, drawn with the given Random. */
	Iterator<IHashFunction<T>> getRandomMembers(int k, Random rdm);

	/** The number of members of the family. */
	long getSize();
}
