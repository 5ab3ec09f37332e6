package com.ibm.research.time_series.transforms.reducers.distance.jarowinkler.algorithm;

import java.io.Serializable;
import java.util.List;

/**
 * Jaro-Winkler distance between two lists.
 */
public class JW implements Serializable{
	
	public static <T> double execute(List<T> s1, List<T> s2) {
		return execute(s1, s2, 0.1);
	}
	
	/**
	 * Returns 1 minus the similarity: 0 for identical lists (including two empty ones), 1 when
	 * nothing matches. Here l is the full length of the shared leading run, scaled by p, and the
	 * scaled prefix weight is capped at 1.
	 */
	public static <T> double execute(List<T> s1, List<T> s2, double p) {
		int l = 0;
		
		// Prefix length
		for (int i = 0; i < s1.size() && i < s2.size(); i++) {
			if (s1.get(i).equals(s2.get(i))) {
				l++;
			}
			else {
				break;
			}
		}
		
		// Size of strings
		int s1Len = s1.size();
		int s2Len = s2.size();
		
		// Match check
		if (s1Len == 0 && s2Len == 0) return 0.0;
		
		// Find match window
		int w = Integer.max(0, Integer.max(s1Len, s2Len) / 2 - 1);
		
		// Match booleans
		boolean[] s1Matches = new boolean[s1Len];
		boolean[] s2Matches = new boolean[s2Len];
		
		// Find matches
		int m = 0;
		
		for (int i = 0; i < s1Len; i++) {
			// Look in collar
			int lower = Integer.max(0, i - w);
			// The window is half the longer length minus one. For length 6, w is 2, so element i
			// can match positions i-2 through i+2.
			int upper = Integer.min(i + w + 1, s2Len);
			
			// Each element of s2 is matched at most once; the first free equal element inside the
			// window wins.
			for (int j = lower; j < upper; j++) {
				if (!s2Matches[j] && s1.get(i).equals(s2.get(j))) {
					s2Matches[j] = true;
					s1Matches[i] = true;
					m++;
					break;
				}
			}
		}
		
		// Exit early if no matches
		if (m == 0) {
			return 1.0;
		}
		
		// Count half mismatched transpositions
		int t = 0;
		// k walks the matched s2 elements in order. Every pair that differs counts once here and
		// is halved in the formula below.
		for (int i = 0, k = 0; i < s1Len; i++) {
			if (s1Matches[i]) {
				while (!s2Matches[k]) k++;
				if (!s1.get(i).equals(s2.get(k))) {
					t++;
				}
				k++;
			}
		}
		
		// Jaro distance
		double simJ = (
				((double) m / s1Len)
				+ ((double) m / s2Len)
				+ ((m - t / 2.0) / m)
			) / 3.0;
		
		// Jaro-Winkler distance
		double simW = simJ + Math.min(1.0, l * p) * (1.0 - simJ);
		
		return 1.0 - simW;
	}
}
