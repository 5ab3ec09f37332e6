package com.ibm.research.ai.pretraining.retrieval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds which answers a text contains as whole words, after normalizing both, and gives the
 * query ids that accept those answers.
 */
public class AnswerChecker {
	/** normalized answer to the ids of the queries that have it */
	protected final Map<String, Set<String>> answer2qids = new HashMap<>();
	/** the longest answer, in words */
	protected int maxWords = 0;

	public AnswerChecker(Map<String, ArrayList<String>> answer2qids) {
		for (Map.Entry<String, ArrayList<String>> e : answer2qids.entrySet())
			add(e.getKey(), e.getValue());
	}

	/** Each answer stands for itself: bearsAnswersForQIDs gives the answers found. */
	public AnswerChecker(Set<String> answers) {
		for (String a : answers) {
			List<String> self = new ArrayList<>();
			self.add(a);
			add(a, self);
		}
	}

	protected void add(String answer, Collection<String> qids) {
		String norm = normalize(answer);
		if (norm.isEmpty())
			return;
		answer2qids.computeIfAbsent(norm, k -> new HashSet<>()).addAll(qids);
		maxWords = Math.max(maxWords, norm.split(" ").length);
	}

	/** The ids for every answer that occurs in the text as a run of whole words. */
	public Set<String> bearsAnswersForQIDs(String text) {
		Set<String> qids = new HashSet<>();
		String norm = normalize(text);
		if (norm.isEmpty())
			return qids;
		String[] words = norm.split(" ");
		for (int i = 0; i < words.length; i++) {
			StringBuilder buf = new StringBuilder();
			for (int j = i; j < Math.min(words.length, i + maxWords); j++) {
				if (j > i)
					buf.append(' ');
				buf.append(words[j]);
				Set<String> found = answer2qids.get(buf.toString());
				if (found != null)
					qids.addAll(found);
			}
		}
		return qids;
	}

	/** Lower case, each run of other than letters and digits as one space, trimmed. */
	public static String normalize(String text) {
		return text.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
	}
}
