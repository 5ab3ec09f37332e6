package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.io.LineCorpus;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Finds which query answers occur in a passage collection. Writes out/outOfRecall.tsv (query id
 * and its normalized answers, for queries none of whose answers occurs) and out/inRecall.tsv
 * (normalized answer and the number of passages containing it, for answers that occur).
 */
public class AnswerBearing {
	public static class Options extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		/** file or directory of passage JSON lines (id, contents) */
		public String passages;
		public String out;
		/** query JSON line files (id, answers) */
		public String[] queries;
	}

	public static void run(Options opts) {
		Map<String, Set<String>> qid2answers = new LinkedHashMap<>();
		Set<String> answers = new HashSet<>();
		for (String queryFile : opts.queries)
			for (String line : FileUtil.getLines(queryFile)) {
				QueryDoc q = JSONUtil.fromJSON(line, QueryDoc.class);
				if (q.answers == null || q.answers.length == 0)
					continue;
				Set<String> normed = new HashSet<>();
				for (String a : q.answers)
					normed.add(AnswerChecker.normalize(a));
				qid2answers.put(q.id, normed);
				answers.addAll(normed);
			}
		AnswerChecker checker = new AnswerChecker(answers);
		Map<String, Integer> answerCount = new HashMap<>();
		for (String line : new LineCorpus(opts.passages)) {
			AnseriniDoc d = JSONUtil.fromJSON(line, AnseriniDoc.class);
			for (String a : checker.bearsAnswersForQIDs(d.contents))
				answerCount.merge(a, 1, Integer::sum);
		}
		int outOfRecall = 0;
		try (PrintStream out = FileUtil.getFilePrintStream(new File(opts.out, "outOfRecall.tsv").getAbsolutePath())) {
			for (Map.Entry<String, Set<String>> e : qid2answers.entrySet()) {
				boolean found = false;
				for (String a : e.getValue())
					found |= answerCount.containsKey(a);
				if (!found) {
					out.println(e.getKey() + "\t" + Lang.stringList(e.getValue(), "\t"));
					outOfRecall++;
				}
			}
		}
		try (PrintStream out = FileUtil.getFilePrintStream(new File(opts.out, "inRecall.tsv").getAbsolutePath())) {
			for (Map.Entry<String, Integer> e : answerCount.entrySet())
				out.println(e.getKey() + "\t" + e.getValue());
		}
		System.out.println(outOfRecall + " of " + qid2answers.size() + " queries out of recall; "
				+ answerCount.size() + " of " + answers.size() + " answers in some passage");
	}

}
