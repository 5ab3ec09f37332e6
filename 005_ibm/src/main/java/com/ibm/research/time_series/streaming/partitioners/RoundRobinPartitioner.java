package com.ibm.research.time_series.streaming.partitioners;

import com.ibm.research.time_series.streaming.functions.Partitioner;

import java.util.BitSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A partitioner which assigns the keys to partitions in a round robin fashion.
 * 
 * <p>For example, suppose there are three partitions, p1, p2, and p3, and keys k1, k2, k3, k4, and k5.  
 * The partition assignment would look like: k1 -> p1, k2 -> p2, k3 -> p3, k4 -> p1, k5 -> p2.
 * 
 * <p>This partitioner assumes that the number of partitions does not change.  
 * If the number of partitions changes, this will drop data.
 * 
 * @param <K> the key type.
 * @see Partitioner
 */
public class RoundRobinPartitioner<K> implements Partitioner<K> {
    private Map<K, Integer> keyToPartition = new ConcurrentHashMap<>();
    /**
     * Partition index for the next unseen key. It stays in 0..n-1 only while n is fixed.
     */
    private int next = 0;
    
    @Override
    public BitSet partition(K key, int n) {
        BitSet bitSet = new BitSet(n);
        
        // Known keys keep their first assignment. Only a new key moves the counter.
        if (!keyToPartition.containsKey(key)) {
            keyToPartition.put(key, next);
            // Wraps to 0 after n-1. With n = 3, new keys get 0, 1, 2, 0, 1.
            next = next == n - 1 ? 0 : next + 1;  // assume # of partitions doesn't change
        }
        
        bitSet.set(keyToPartition.get(key));
        return bitSet;
    }
}
