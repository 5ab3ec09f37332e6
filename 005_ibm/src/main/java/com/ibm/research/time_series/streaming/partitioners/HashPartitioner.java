package com.ibm.research.time_series.streaming.partitioners;

import com.ibm.research.time_series.streaming.functions.Partitioner;

import java.util.BitSet;

/**
 * A partitioner which hashes the keys to partitions.
 * 
 * @param <K> the key type.
 * @see Partitioner
 */
public class HashPartitioner<K> implements Partitioner<K> {

    @Override
    public BitSet partition(K key, int n) {
        BitSet b = new BitSet(n);
        // hashCode may be negative, so the remainder lies in -(n-1)..n-1 and abs maps it into
        // 0..n-1. For example, hash -7 with n 3 sets bit 1.
        b.set(Math.abs(key.hashCode() % n));
        return b;
    }

    @Override
    public boolean isConsistent(Partitioner<K> partitioner) {
        // Stateless, so any two hash partitioners place a key the same way.
        return partitioner instanceof HashPartitioner;
    }
}
