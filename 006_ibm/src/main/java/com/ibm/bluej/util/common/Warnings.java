package com.ibm.bluej.util.common;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Warnings printed to standard error a limited number of times. */
public class Warnings {
	private static final ConcurrentHashMap<String, AtomicInteger> counts = new ConcurrentHashMap<>();

	private static int count(String key) {
		return counts.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
	}

	/** Prints msg for the first limit warnings under key; true when it printed. */
	public static boolean limitWarn(String key, int limit, String msg) {
		if (count(key) > limit)
			return false;
		System.err.println("WARNING: " + msg);
		return true;
	}

	/** Prints msg for the first warning under key and then every every-th one, with the count. */
	public static void freqWarn(String key, int every, String msg) {
		int n = count(key);
		if (n == 1 || n % every == 0)
			System.err.println("WARNING (" + n + "x " + key + "): " + msg);
	}
}
