/*
 * Measures how often BM25 retrieval over a passage index returns an answer-bearing passage for
 * SQuAD questions. The constructor opens the index, loads the SQuAD file into an
 * answer-text-to-qids map for AnswerChecker, and collects the question ids to leave out of the
 * metrics. process submits one task per question to a five-thread executor; each searches to the
 * largest cutoff, optionally writes a QueryDoc line, and updates shared atomic counters. Only
 * after all tasks finish are the searcher and output closed and the per-cutoff fractions printed.
 */
package com.ibm.research.ai.pretraining.retrieval.explore;

import com.google.common.util.concurrent.AtomicDouble;
import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.HashMapUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;
import com.ibm.research.ai.pretraining.SQuAD2Format;
import com.ibm.research.ai.pretraining.retrieval.AnswerChecker;
import com.ibm.research.ai.pretraining.retrieval.QueryDoc;
import com.ibm.research.ai.pretraining.retrieval.SimpleSearcher;
import com.ibm.sai.ie.formats.SimpleTsvIterable;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Run the Anserini bag-of-words retriever on the questions in a SQuAD file.
 */
public class AnseriniBaselineSQuAD {
	SimpleSearcher searcher;
	AnswerChecker answerChecker;
	/**
	 * Ids excluded from metrics: those listed in the outOfRecall file plus every question with no
	 * answers.
	 */
	Set<String> noAnswer;
	SQuAD2Format sf;
	
	public static class Options extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		public String squadFile;
		public String indexDir;
		public String outOfRecall;//questions to exclude from the metrics
		public String queryJsonl;//output for the questions with their BM25 results
		/**
		 * The last entry is also the search depth for every query.
		 */
		public int[] atK = {10,20,40,100};
		//query numbers are written as qnum*qnumMult+qnumAdd
		public int qnumAdd;
		public int qnumMult=2;
	}
	
	AtomicLong qnum = new AtomicLong(0);
	PrintStream queryJsonl;
	Options opts;
	
	AnseriniBaselineSQuAD(Options opts) {
		this.opts = opts;
		try {
			searcher = new SimpleSearcher(opts.indexDir);
		} catch( Exception e) {
			Lang.error(e);
		}
		searcher.setBM25Similarity(1.2f, 0.75f);
		
		Map<String,ArrayList<String>> answer2qids = new HashMap<>();
		this.noAnswer = new HashSet<String>();
		// Only the first TSV column is read, which matches the qid-first layout of the
		// outOfRecall.tsv that SQuADAnswerBearing.showRecall writes.
		if(opts.outOfRecall!=null) {
			for( String[] parts : new SimpleTsvIterable(opts.outOfRecall)) {
				String qid = parts[0];
				noAnswer.add(qid);
			}
		}
		this.sf = JSONUtil.fromJSON(FileUtil.readFileAsString(opts.squadFile), SQuAD2Format.class);
		for(SQuAD2Format.Datum d : this.sf.data) {
			for(SQuAD2Format.Paragraph p : d.paragraphs) {
				for(SQuAD2Format.QAS q : p.qas) {
					if(q.answers.length==0) {
						noAnswer.add(q.id);
					}
					for(SQuAD2Format.Answer a : q.answers) {
						HashMapUtil.addAL(answer2qids, a.text, q.id);
					}
				}
			}
		}
		System.out.println("Loaded SQuAD data");
		this.answerChecker = new AnswerChecker(answer2qids);
		if(opts.queryJsonl!=null) {
			queryJsonl = FileUtil.getFilePrintStream(opts.queryJsonl);
		}
	}
	
	/**
	 * Counts, per cutoff k, whether any of the first k results bears one of this question's
	 * answers. Example with atK {10,20,40,100}: a first hit at position 15 is not credited at 10
	 * but is credited at 20, 40 and 100. Excluded questions return before qcount is bumped, so
	 * they drop out of the denominator too.
	 */
	void metrics(String qid, SimpleSearcher.Result[] rs, AtomicDouble[] oneAtK, AtomicDouble qcount) {
		if(noAnswer.contains(qid)) return;//just on questions we can get right
		int position=0;
		double recall=0;
		int atKndx=0;
		for( SimpleSearcher.Result r : rs ) {
			position++;
			Collection<String> qids = answerChecker.bearsAnswersForQIDs(r.content);
			boolean positive = qids.contains(qid);
			if(positive) recall++;
			// atK must be ascending. The index stays in range because the search never asks for
			// more than the largest cutoff. Cutoffs past the results are credited after the loop.
			if(position==opts.atK[atKndx]) {
				if(recall>0) oneAtK[atKndx].addAndGet(1);
				atKndx++;
			}
		}
		for(; atKndx<opts.atK.length; atKndx++) {
			if(recall>0) oneAtK[atKndx].addAndGet(1);
		}
		qcount.addAndGet(1);
	}

	void writeJsonl(SQuAD2Format.QAS q, SimpleSearcher.Result[] rs) {
		if(queryJsonl==null) return;
		Set<String> answers = new HashSet<String>();
		for(int i=0; i<q.answers.length; i++) {
			// Answers are normalized before going into the set, so variants that normalize to the
			// same string are stored once.
			answers.add(AnswerChecker.normalize(q.answers[i].text));
		}
		// Numbers are handed out as tasks run, so they follow completion order, not file order.
		// With qnumMult 2 and qnumAdd 1, the first query written gets 1*2+1=3, the next 5.
		long qn = qnum.incrementAndGet();
		qn = (qn*opts.qnumMult)+opts.qnumAdd;
		QueryDoc ad = new QueryDoc(qn, q.question, answers.toArray(new String[answers.size()]));
		ad.bm25pids = new String[rs.length];
		ad.bm25scores = new float[rs.length];
		for(int i=0; i<rs.length; i++) {
			ad.bm25pids[i] = rs[i].docid;
			ad.bm25scores[i] = rs[i].score;
		}
		String json = JSONUtil.toJSON(ad);
		queryJsonl.println(json);
	}
	
	void process() {
		PeriodicChecker report = new PeriodicChecker(100);
		BlockingThreadedExecutor threads = new BlockingThreadedExecutor(5);
		AtomicDouble qcount = new AtomicDouble(0);
		AtomicDouble[] oneAtK = new AtomicDouble[opts.atK.length];
		for(int i=0; i<oneAtK.length; i++) {
			oneAtK[i] = new AtomicDouble(0);
		}
		for(SQuAD2Format.Datum d : this.sf.data) {
			for(SQuAD2Format.Paragraph p : d.paragraphs) {
				for(SQuAD2Format.QAS q : p.qas) {
					threads.execute(()->{
						// Progress lines read the counters while other tasks update them; before
						// any question is counted, qcount is 0 and the ratio prints as NaN.
						if(report.isTime()) {							
							System.out.println("On question "+report.checkCount()+": ");
							System.out.println("  Answer bearing at k = "+opts.atK[opts.atK.length-1]+": "+(oneAtK[oneAtK.length-1].get()/qcount.get()));
						}
						SimpleSearcher.Result[] rs=null;
						try {
							rs = searcher.search(q.question, opts.atK[opts.atK.length-1]);
						} catch (IOException ioe) {
							Lang.error(ioe);
						}
						writeJsonl(q,rs);
						metrics(q.id,rs,oneAtK,qcount);
					});						
				}
			}
		}
		// Workers still use the searcher, the output stream and the counters, so this wait must
		// come before closing them and printing totals.
		threads.awaitFinishing();
		try {
			searcher.close();
		} catch( Exception e) { }
		if(queryJsonl!=null) queryJsonl.close();
		for(int ki=0; ki<opts.atK.length; ki++) {
			System.out.println("Answer bearing at k = "+opts.atK[ki]+": "+(oneAtK[ki].get()/qcount.get()));
		}
	}
	
	public static void main(String[] argv) throws Exception {
		Options opts = new Options();
		opts.fromCommandLine(argv);
		AnseriniBaselineSQuAD abs = new AnseriniBaselineSQuAD(opts);
		abs.process();
	}
}
