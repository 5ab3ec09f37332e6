/*
 * Maps a key to a set of partition indices as a BitSet; by default a partitioner is never treated
 * as consistent with another.
 */
package com.ibm.research.time_series.streaming.functions;

import java.util.BitSet;

public interface Partitioner<K> {

	public BitSet partition(K key, int numPartitions);
	
	default boolean isConsistent(Partitioner<K> partitioner) {
		return false;
	}

}
