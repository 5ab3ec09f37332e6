/*
 * Builds retrieval training data by chaining pipeline steps over paths derived from baseDir and
 * each split directory. It finds answer-bearing passages for the original queries, adds BM25
 * results to each split's queries, selects a passage subset, reruns the answer-bearing step on
 * that subset, and finally writes recall-filtered query files. Each step is given file names
 * produced by an earlier step, so the order is fixed. With resume, every step except the last is
 * skipped when its output file exists or its output directory is non-empty.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.PropertyStruct;

import java.io.File;

public class DataPrep {

	/**
	 * fromCommandLine fills these public fields, and main copies the BM25, recall-set and cutoff
	 * values into each step's own options.
	 */
	public static class Options extends PropertyStruct {
		private static final long serialVersionUID = 1L;

		/**
		 * Expects queries.jsonl.gz in each path.
		 */
		public String[] dataSplitDirectories;
		public String index;

		public String passages;

		public String baseDir;

		public int[] atK = { 10, 20, 40, 100 };

		/**
		 * Number of top BM25 results considered when building the passage subset.
		 */
		public int topKBM25 = 10;

		/**
		 * Limit the number of answer bearing in the recall set
		 */
		public int maxAnswerBearing = 50;

		/**
		 * Reuse existing outputs instead of recomputing them
		 */
		public boolean resume = false;
	}

	/**
	 * Returns true for a missing path or an empty directory, so either counts as not yet produced;
	 * a path that exists as a regular file throws instead of being treated as output.
	 */
	public static boolean isEmptyOutputDirectory(File rootDir) {
		if (!rootDir.exists())
			return true;
		if (!rootDir.isDirectory())
			throw new IllegalArgumentException("Not a directory: " + rootDir.getAbsolutePath());

		return rootDir.listFiles().length == 0;
	}

	public static void main(String[] args) {
		Options opts = new Options();
		opts.fromCommandLine(args);
		// Directories need a trailing slash here because every derived path below is built by
		// plain string concatenation.
		opts.baseDir = FileUtil.ensureSlash(opts.baseDir);

		for (int i = 0; i < opts.dataSplitDirectories.length; i++) {
			opts.dataSplitDirectories[i] = FileUtil.ensureSlash(opts.dataSplitDirectories[i]);
			if (!FileUtil.exists(opts.dataSplitDirectories[i] + "queries.jsonl.gz"))
				throw new IllegalArgumentException(
						"No queries.jsonl.gz in " + opts.dataSplitDirectories[i] + ", run something like SQuAD2jsonl.main");
		}

		// Has no trailing slash, yet it is later checked as a directory for resume.
		String passageSubset = opts.baseDir + "passageSubset";
		String recallDir = opts.baseDir + "recall/";
		String recallSubsetDir = opts.baseDir + "recallSubset/";

		AnswerBearing.Options abopts = new AnswerBearing.Options();
		abopts.passages = opts.passages;
		abopts.out = recallDir;
		abopts.queries = new String[opts.dataSplitDirectories.length];
		for (int i = 0; i < opts.dataSplitDirectories.length; i++)
			abopts.queries[i] = opts.dataSplitDirectories[i] + "queries.jsonl.gz";

		if (opts.resume && !isEmptyOutputDirectory(new File(abopts.out)))
			System.out.println("Using existing " + abopts.out);
		else
			AnswerBearing.run(abopts);

		AddBM25ResultsOld.Options bm25opts = new AddBM25ResultsOld.Options();
		bm25opts.indexDir = opts.index;
		bm25opts.atK = opts.atK;
		// Lies under the directory the first AnswerBearing run was given as output, which is why
		// that run must come first.
		bm25opts.outOfRecall = recallDir + "outOfRecall.tsv";

		for (int i = 0; i < opts.dataSplitDirectories.length; i++) {
			bm25opts.in = opts.dataSplitDirectories[i] + "queries.jsonl.gz";
			bm25opts.out = opts.dataSplitDirectories[i] + "queries_bm25.jsonl.gz";
			// Resume is judged per split, so only splits missing queries_bm25.jsonl.gz are rerun.
			if (opts.resume && FileUtil.exists(bm25opts.out))
				System.out.println("Using existing " + bm25opts.out);
			else
				AddBM25ResultsOld.run(bm25opts);
		}

		PassageTrainSubset.Options psopts = new PassageTrainSubset.Options();
		psopts.passages = opts.passages;
		psopts.passageSubset = passageSubset;
		psopts.maxAnswerBearing = opts.maxAnswerBearing;
		psopts.topKBM25 = opts.topKBM25;
		psopts.inRecall = recallDir + "inRecall.tsv";

		psopts.queries = new String[opts.dataSplitDirectories.length];
		for (int i = 0; i < opts.dataSplitDirectories.length; i++) {
			psopts.queries[i] = opts.dataSplitDirectories[i] + "queries_bm25.jsonl.gz";
		}
		if (opts.resume && !isEmptyOutputDirectory(new File(psopts.passageSubset)))
			System.out.println("Using existing " + psopts.passageSubset);
		else
			PassageTrainSubset.run(psopts);

		// The second pass reuses the answer-bearing step but searches only the passage subset,
		// reads the BM25-augmented queries and writes to recallSubset.
		abopts = new AnswerBearing.Options();
		abopts.passages = passageSubset;
		abopts.out = recallSubsetDir;
		abopts.queries = new String[opts.dataSplitDirectories.length];
		for (int i = 0; i < opts.dataSplitDirectories.length; i++)
			abopts.queries[i] = opts.dataSplitDirectories[i] + "queries_bm25.jsonl.gz";

		if (opts.resume && !isEmptyOutputDirectory(new File(abopts.out)))
			System.out.println("Using existing " + abopts.out);
		else
			AnswerBearing.run(abopts);

		QuerySubset.Options qsopts = new QuerySubset.Options();
		qsopts.outOfRecall = recallSubsetDir + "outOfRecall.tsv";
		qsopts.queries = new String[opts.dataSplitDirectories.length];
		qsopts.recallQueries = new String[opts.dataSplitDirectories.length];
		for (int i = 0; i < opts.dataSplitDirectories.length; i++) {
			qsopts.queries[i] = opts.dataSplitDirectories[i] + "queries_bm25.jsonl.gz";
			qsopts.recallQueries[i] = opts.dataSplitDirectories[i] + "recall_queries_bm25.jsonl.gz";
		}
		// Runs even when resume is set, because no existence check guards it.
		QuerySubset.run(qsopts);
	}

}
