/*
 * Measures how often each query's ranked passage ids include one containing an answer string,
 * overall and at fixed cutoffs. Ids come from the query line itself, from a separate results file
 * joined by query id, or from the query's provided pids. Queries are scored on three worker
 * threads that share atomic counters, and totals are printed only after awaitFinishing returns.
 * Queries with no answers, or optionally a lone yes/no answer, are counted as skipped and left out
 * of every ratio.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.Warnings;
import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;
import com.ibm.sai.ie.model.JSONUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Go through results from a JSONL file and compute recall of the answer
 * bearing passages.
 */
public class EvaluateSearchResults {

	public static class Options extends PropertyStruct {
		private static final long serialVersionUID = 1L;

		public String indexDir;

		public boolean excludeYesNo = true;
		public boolean provided = false;
		public String queries;
		public String results;
	}

	public static void main(String[] args) throws Exception {

		Options opts = new Options();
		opts.fromCommandLine(args);
		System.out.println(opts.toString());

		// Stays null when no results file is given, which tells the workers to use the ids already
		// stored in each query line.
		Map<String, Pair<String[], float[]>> id2results = opts.results != null ? new HashMap<>() : null;

		if (opts.results != null) {
			for (String line : FileUtil.getLines(opts.results)) {
				QueryDoc q = JSONUtil.fromJSON(line, QueryDoc.class);
				// A repeated query id in the results file aborts with an Error instead of
				// overwriting the earlier entry.
				if (null != id2results.put(q.id, Pair.of(q.retrieved_pids, q.retrieved_scores)))
					throw new Error("Duplicate id: " + q.id);
			}
		}

		SimpleSearcher searcher = new SimpleSearcher(opts.indexDir);
		searcher.setBM25Similarity(1.2f, 0.75f);

		AtomicInteger inRecall = new AtomicInteger(0);
		AtomicInteger total = new AtomicInteger(0);
		AtomicInteger skipped = new AtomicInteger(0);

		int[] ks = { 3, 5, 10, 20, 40 };
		AtomicInteger[] recallAtK = new AtomicInteger[ks.length];
		for (int i = 0; i < recallAtK.length; i++)
			recallAtK[i] = new AtomicInteger(0);

		BlockingThreadedExecutor threads = new BlockingThreadedExecutor(3);

		for (String line : FileUtil.getLines(opts.queries)) {
			threads.execute(() -> {
				QueryDoc query = JSONUtil.fromJSON(line, QueryDoc.class);
				if (id2results != null) {
					Pair<String[], float[]> results = id2results.get(query.id);
					query.retrieved_pids = results.first;
					query.retrieved_scores = results.second;
				}

				if (opts.excludeYesNo && query.answers != null && query.answers.length == 1
						&& (query.answers[0].equalsIgnoreCase("yes") || query.answers[0].equalsIgnoreCase("no"))) {
					skipped.addAndGet(1);
					return;
				}

				if (query.answers == null || query.answers.length == 0) {
					skipped.addAndGet(1);
					return;
				}

				// Aliases query.answers, so the normalized forms overwrite the parsed values.
				// Padding with spaces makes the substring test match whole tokens: " cat " is not
				// found in " category ".
				String[] normAnswers = query.answers;
				for (int i = 0; i < normAnswers.length; i++)
					normAnswers[i] = " " + AnswerChecker.normalize(normAnswers[i]) + " ";

				boolean hasRecall = false;

				// With provided set, the query's own pids are scored and any loaded or retrieved
				// ids are ignored.
				String[] docIds = opts.provided ? query.pids : query.retrieved_pids;

				int position = 0;
				int kIndex = 0;
				for (String docId : docIds) {

					position++;
					SimpleSearcher.Result doc = null;
					try {
						doc = searcher.getDocument(docId);
					} catch (Exception e) {
						Lang.error(e);
					}
					if (doc == null)
						Warnings.limitWarn("No document", 10, "No document: " + docId);

					// A missing document bears no answer, but its rank still reaches the cutoffs below.
					String normText = doc == null ? "" : " " + AnswerChecker.normalize(doc.content) + " ";

					boolean answerBearing = false;
					for (String answer : normAnswers) {
						if (normText.contains(answer)) {
							answerBearing = true;
							break;
						}
					}

					if (answerBearing) {
						hasRecall = true;
					}

					// ks is ascending and position rises by one, so each cutoff is reached once:
					// at position 3 the recall so far is recorded for Recall@3 and kIndex moves on
					// to 5; after position 40 all five are recorded and the loop stops.
					if (position == ks[kIndex]) {
						if (hasRecall)
							recallAtK[kIndex].addAndGet(1);
						kIndex++;
					}
					if (kIndex >= ks.length)
						break;
				}

				// remaining cutoffs beyond the retrieved list count whatever recall was reached
				for (; kIndex < ks.length; kIndex++) {
					if (hasRecall)
						recallAtK[kIndex].addAndGet(1);
				}

				if (hasRecall)
					inRecall.addAndGet(1);

				total.addAndGet(1);
			});
		}
		threads.awaitFinishing();

		System.out.println("In recall " + inRecall.get() + " out of " + total.get() + ": "
				+ (double) inRecall.get() / total.get());

		for (int k = 0; k < ks.length; k++)
			System.out.println(Lang.LPAD("Recall@" + ks[k], 10) + ": "
					+ Lang.dblStr((double) recallAtK[k].get() / total.get() * 100.0));

		System.out.println("Skipped " + skipped);
	}

}
