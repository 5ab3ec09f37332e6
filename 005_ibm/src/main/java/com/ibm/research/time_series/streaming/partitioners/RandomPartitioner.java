package com.ibm.research.time_series.streaming.partitioners;

import com.ibm.research.time_series.streaming.functions.Partitioner;

import java.util.BitSet;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A partitioner which randomly selects a partition for each key.
 * 
 * @param <K> the key type.
 * @see Partitioner
 */
public class RandomPartitioner<K> implements Partitioner<K> {
    private Random r = new Random();
    private Map<K ,Integer> keyToPartition = new ConcurrentHashMap<>();

    @Override
    public BitSet partition(K key, int n) {
        BitSet b = new BitSet(n);
        
        // The first random pick is stored, so a key keeps the same partition on later calls. A
        // stored index is not drawn again if n changes.
        if (!keyToPartition.containsKey(key)) {
            keyToPartition.put(key, r.nextInt(n));
        }
        
        b.set(keyToPartition.get(key));
        return b;
    }
}
