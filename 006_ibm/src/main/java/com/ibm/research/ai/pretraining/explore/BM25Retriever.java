package com.ibm.research.ai.pretraining.explore;

import com.ibm.bluej.util.common.Lang;
import com.ibm.research.ai.pretraining.retrieval.SimpleSearcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** BM25 retrieval of passages for a text, leaving out one document's passages. */
public class BM25Retriever {
	public static class Result {
		public String id;
		public String text;
		public double score;
	}

	protected final SimpleSearcher searcher;
	/** Results scoring below this are dropped. */
	public double minScore = 0;

	public BM25Retriever(String indexDir) {
		try {
			searcher = new SimpleSearcher(indexDir);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Up to k passages for the text, best first, scoring at least minScore, none from the document
	 * excludeDocId (its id, or "excludeDocId:n" passage ids).
	 */
	public Result[] query(String text, String excludeDocId, int k) {
		try {
			List<Result> results = new ArrayList<>();
			// ask for more, since excluded passages are dropped afterwards
			for (SimpleSearcher.Result r : searcher.search(text, 2 * k + 10)) {
				if (results.size() >= k || r.score < minScore)
					break;
				if (excludeDocId != null && (r.docid.equals(excludeDocId) || r.docid.startsWith(excludeDocId + ":")))
					continue;
				Result res = new Result();
				res.id = r.docid;
				res.text = r.content;
				res.score = r.score;
				results.add(res);
			}
			return results.toArray(new Result[results.size()]);
		} catch (IOException e) {
			return Lang.error(e);
		}
	}

	/**
	 * Reorders the results so the first k are a sample drawn without replacement, each draw with
	 * probability proportional to score.
	 */
	public static void weightedTopK(Result[] results, int k) {
		for (int i = 0; i < Math.min(k, results.length); i++) {
			double total = 0;
			for (int j = i; j < results.length; j++)
				total += results[j].score;
			double r = ThreadLocalRandom.current().nextDouble() * total;
			int pick = results.length - 1;
			for (int j = i; j < results.length; j++) {
				r -= results[j].score;
				if (r < 0) {
					pick = j;
					break;
				}
			}
			Result tmp = results[i];
			results[i] = results[pick];
			results[pick] = tmp;
		}
	}
}
