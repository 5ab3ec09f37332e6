/*
 * Treats maps from keys to MutableDouble as sparse vectors of doubles, where an absent key reads
 * as zero. Updates change a stored MutableDouble in place when the key is present and insert a new
 * one otherwise. The two-key overloads create the inner HashMap on first use. sortedDescending
 * feeds both trimToTopN and toString, so both see entries largest value first.
 */
package com.ibm.bluej.util.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sparse vectors as maps to MutableDouble. */
public class SparseVectors {
	/**
	 * Adds in place, so anything else holding that MutableDouble sees the change; for example,
	 * increase by 2 and then by 3 on a new key leaves 5.
	 */
	public static <K> void increase(Map<K, MutableDouble> m, K key, double amount) {
		MutableDouble v = m.get(key);
		if (v == null)
			m.put(key, new MutableDouble(amount));
		else
			v.value += amount;
	}

	public static <K1, K2> void increase(Map<K1, HashMap<K2, MutableDouble>> m, K1 key1, K2 key2, double amount) {
		increase(m.computeIfAbsent(key1, k -> new HashMap<K2, MutableDouble>()), key2, amount);
	}

	/**
	 * Unlike increase, this puts a new MutableDouble object rather than mutating the old one.
	 */
	public static <K1, K2> void set(Map<K1, HashMap<K2, MutableDouble>> m, K1 key1, K2 key2, double value) {
		m.computeIfAbsent(key1, k -> new HashMap<K2, MutableDouble>()).put(key2, new MutableDouble(value));
	}

	/**
	 * A missing key takes value as given, even when it is negative.
	 */
	public static <K> void setMax(Map<K, MutableDouble> m, K key, double value) {
		MutableDouble v = m.get(key);
		if (v == null)
			m.put(key, new MutableDouble(value));
		else
			v.value = Math.max(v.value, value);
	}

	private static <K> List<Map.Entry<K, MutableDouble>> sortedDescending(Map<K, MutableDouble> m) {
		List<Map.Entry<K, MutableDouble>> entries = new ArrayList<>(m.entrySet());
		// Comparing b to a makes the order descending.
		entries.sort((a, b) -> Double.compare(b.getValue().value, a.getValue().value));
		return entries;
	}

	/** Keeps only the n largest entries. */
	public static <K> void trimToTopN(Map<K, MutableDouble> m, int n) {
		List<Map.Entry<K, MutableDouble>> entries = sortedDescending(m);
		// Removes every entry from index n onward; with values 5, 3 and 1 and n = 2, only the key
		// of 1 goes, and n at or above the size removes nothing.
		for (int i = n; i < entries.size(); i++)
			m.remove(entries.get(i).getKey());
	}

	public static <K> double getDefaultZero(Map<K, MutableDouble> m, K key) {
		MutableDouble v = m.get(key);
		return v == null ? 0 : v.value;
	}

	public static <K> double twoNorm(Map<K, MutableDouble> m) {
		double sum = 0;
		for (MutableDouble v : m.values())
			sum += v.value * v.value;
		return Math.sqrt(sum);
	}

	public static <K> double getMean(Map<K, MutableDouble> m) {
		double sum = 0;
		for (MutableDouble v : m.values())
			sum += v.value;
		// An empty map gives 0/0, which is NaN.
		return sum / m.size();
	}

	public static <K> K maxKey(Map<K, MutableDouble> m) {
		K best = null;
		// Because the test is strictly greater, a tie keeps the first key in iteration order, and
		// an empty map returns null.
		double max = Double.NEGATIVE_INFINITY;
		for (Map.Entry<K, MutableDouble> e : m.entrySet())
			if (e.getValue().value > max) {
				max = e.getValue().value;
				best = e.getKey();
			}
		return best;
	}

	/** One "key value" line per entry, largest first. */
	public static <K> String toString(Map<K, MutableDouble> m) {
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<K, MutableDouble> e : sortedDescending(m))
			buf.append(e.getKey()).append('\t').append(Lang.dblStr(e.getValue().value)).append('\n');
		return buf.toString();
	}

	/** Scales the values to sum to one; returns the sum before scaling (nothing changes if it is 0). */
	public static <K> double normalizeOne(Map<K, MutableDouble> m) {
		double sum = 0;
		for (MutableDouble v : m.values())
			sum += v.value;
		if (sum != 0)
			for (MutableDouble v : m.values())
				v.value /= sum;
		return sum;
	}
}
