/*
 * Builds and inverts maps whose values are lists, sets or inner maps, creating each inner
 * collection via computeIfAbsent the first time its key is used. Other helpers convert between
 * maps and Pair lists, drop entries in place, and turn a key-to-index map into an array.
 */
package com.ibm.bluej.util.common;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Helpers for maps of collections. */
public class HashMapUtil {
	public static <K, V> void addAL(Map<K, ArrayList<V>> map, K key, V value) {
		map.computeIfAbsent(key, k -> new ArrayList<V>()).add(value);
	}

	public static <K, V> void addHS(Map<K, HashSet<V>> map, K key, V value) {
		map.computeIfAbsent(key, k -> new HashSet<V>()).add(value);
	}

	public static <K1, K2, V> void put2(Map<K1, HashMap<K2, V>> map, K1 key1, K2 key2, V value) {
		map.computeIfAbsent(key1, k -> new HashMap<K2, V>()).put(key2, value);
	}

	public static <K, V> ArrayList<Pair<K, V>> toPairs(Map<K, V> map) {
		ArrayList<Pair<K, V>> pairs = new ArrayList<>();
		for (Map.Entry<K, V> e : map.entrySet())
			pairs.add(Pair.of(e.getKey(), e.getValue()));
		return pairs;
	}

	public static <K, V> HashMap<K, V> fromPairs(Collection<Pair<K, V>> pairs) {
		HashMap<K, V> map = new HashMap<>();
		for (Pair<K, V> p : pairs)
			map.put(p.first, p.second);
		return map;
	}

	/** Each value mapped to all the keys that have it. */
	public static <K, V> HashMap<V, ArrayList<K>> reverseDuplicateValues(Map<K, V> map) {
		HashMap<V, ArrayList<K>> rev = new HashMap<>();
		// The keys in each list follow the source map's iteration order.
		for (Map.Entry<K, V> e : map.entrySet())
			addAL(rev, e.getValue(), e.getKey());
		return rev;
	}

	/** Each listed value mapped to all the keys that list it. */
	public static <K, V> HashMap<V, ArrayList<K>> reverseAL(Map<K, ? extends List<V>> map) {
		HashMap<V, ArrayList<K>> rev = new HashMap<>();
		for (Map.Entry<K, ? extends List<V>> e : map.entrySet())
			for (V v : e.getValue())
				addAL(rev, v, e.getKey());
		return rev;
	}

	public static <K, V> void removeIf(Map<K, V> map, Predicate<Map.Entry<K, V>> test) {
		// Removing through the iterator is what lets entries be dropped during the walk; calling
		// map.remove here would throw ConcurrentModificationException on the next step.
		for (Iterator<Map.Entry<K, V>> it = map.entrySet().iterator(); it.hasNext();)
			if (test.test(it.next()))
				it.remove();
	}

	/** The keys placed in an array at the index each maps to. */
	@SuppressWarnings("unchecked")
	public static <T> T[] indexToArray(Map<T, Integer> index, Class<T> cls) {
		int size = 0;
		// The array length is the largest index plus one, and indices with no key stay null.
		// Example: {a=0, c=2} gives [a, null, c], and an empty map gives a zero-length array. When
		// two keys share an index, the one iterated last wins.
		for (Integer i : index.values())
			size = Math.max(size, i + 1);
		T[] array = (T[]) Array.newInstance(cls, size);
		for (Map.Entry<T, Integer> e : index.entrySet())
			array[e.getValue()] = e.getKey();
		return array;
	}
}
