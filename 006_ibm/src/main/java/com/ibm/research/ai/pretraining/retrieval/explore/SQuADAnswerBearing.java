/*
 * Finds which SQuAD questions have an answer string somewhere in a document corpus while cutting
 * the corpus into passages. main builds an answer-text-to-qids map from the train and dev JSON
 * files, then feeds every corpus line to oneDocument on five threads. Each document is
 * accent-stripped and split into paragraphs, which are merged into passages near
 * targetPassageLength characters. onePassage numbers each passage, optionally writes it to the
 * passage index input and an answer key, and counts answer hits per question in the shared
 * inRecall map. After all workers finish, showRecall reports and writes the questions that no
 * passage answered.
 */
package com.ibm.research.ai.pretraining.retrieval.explore;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.HashMapUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.MutableDouble;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.RandomUtil;
import com.ibm.bluej.util.common.SparseVectors;
import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;
import com.ibm.research.ai.pretraining.SQuAD2Format;
import com.ibm.research.ai.pretraining.retrieval.AnseriniDoc;
import com.ibm.research.ai.pretraining.retrieval.AnswerChecker;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.DocumentSerialize;
import com.ibm.sai.ie.model.JSONUtil;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.ResettingAnnotator;
import com.ibm.sai.ie.model.types.Paragraph;
import com.ibm.sai.ie.parse.RegexParagraph;

import java.io.File;
import java.io.PrintStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/** 
 * Determine the answer bearing paragraphs in a corpus for SQuAD.
 */
public class SQuADAnswerBearing {
	
	/**
	 * One answer-key line: a passage id from onePassage and the qids whose answers that passage
	 * bears.
	 */
	static class AnswerKeyEntry {
		public long docId;
		public String[] answersQids;
		public AnswerKeyEntry(long docId,String[] answersQids) {
			this.docId = docId;
			this.answersQids = answersQids;
		}
		public AnswerKeyEntry() { }
	}
	
	public static class Options extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		public String corpus;
		public String out;
		public String squadDataDir;
		public int targetPassageLength = 500;
		public boolean recallStudy=false;//index the normalized text for the recall study
		public boolean makeAnswerKey=false;
		public boolean withNormalized=true;
	}

	protected Options opts;
	protected Annotator paragraphSplitter;
	protected AnswerChecker answerChecker;
	protected AnseriniDoc.Writer docWriter;
	protected PrintStream answerKey;
	/**
	 * Shared passage counter; getAndIncrement gives unique 0-based ids across threads, but which
	 * passage gets which id depends on thread timing.
	 */
	protected AtomicLong pid = new AtomicLong(0);
	/**
	 * qid to the number of passages bearing one of its answers; guarded by synchronizing on the
	 * map itself.
	 */
	protected Map<String,MutableDouble> inRecall = new HashMap<String,MutableDouble>();

	
	static int countNewlines(String text) {
		int nlCount=0;
		for(int i=0; i<text.length(); i++) {
			if(text.charAt(i)=='\n') nlCount++;
		}
		return nlCount;
	}

	SQuADAnswerBearing(Options opts, Map<String,ArrayList<String>> answer2qids) {
		this.opts = opts;
		this.paragraphSplitter = new Pipeline(new ResettingAnnotator(),new RegexParagraph());
		this.paragraphSplitter.initialize(new Properties());
		this.answerChecker = new AnswerChecker(answer2qids);
		if(opts.out!=null) {
			docWriter = new AnseriniDoc.Writer(new File(opts.out,"passages"));
			if(opts.makeAnswerKey) {
				answerKey = FileUtil.getFilePrintStream(new File(opts.out,"answerKey.jsonl.gz").getAbsolutePath());
			}
		}
	}
	
	void close() {
		if(docWriter!=null) docWriter.close();
		if(answerKey!=null) answerKey.close();
	}
	
	void onePassage(String docId, String text) {
		long aid = pid.getAndIncrement();
		if(docWriter!=null) {
			String ntext = AnswerChecker.normalize(text);
			// Normalized text is always passed as its own field; recallStudy only decides whether
			// the main text is the normalized or the original passage.
			docWriter.write(new AnseriniDoc(aid,docId,opts.recallStudy?ntext:text,ntext));
		}
		Collection<String> qids = answerChecker.bearsAnswersForQIDs(text);
		// Several workers call this at once and HashMap is not thread-safe, hence the lock around
		// the updates.
		synchronized(inRecall) {
			for(String qid : qids) {
				SparseVectors.increase(inRecall, qid, 1.0);
			}
		}
		// Only passages that bear at least one answer get an answer-key line.
		if(answerKey!=null && !qids.isEmpty()) {
			answerKey.println(JSONUtil.toJSON(new AnswerKeyEntry(aid,qids.toArray(new String[0]))));
		}
	}
	
	//should we make a passage
	boolean shouldMakePassage(List<Paragraph> paras, int pi, int start) {
		// The last paragraph always closes the passage, so trailing text is never dropped.
		if(pi==paras.size()-1) return true;
		int len = paras.get(pi).end-start;
		if(len>=opts.targetPassageLength) return true;
		if(pi<paras.size()-1) {
			int shortage = opts.targetPassageLength - len;
			// Decides whether stopping now or adding the next paragraph lands closer to the
			// target. With target 500 and start 0: current end 300 and next end 800 give shortage
			// 200 and overage 300, so the passage ends now; next end 650 gives overage 150, so the
			// next paragraph is merged.
			int overage = paras.get(pi+1).end - start - opts.targetPassageLength;
			if(shortage<=overage) return true;
		}
		return false;
	}

	void oneDocument(String line) {
		Document doc = DocumentSerialize.fromString(line);
		// NFD splits an accented letter such as é into e plus a combining mark, and removing \p{M}
		// leaves the plain e. This runs before paragraph splitting, so paragraph offsets refer to
		// the stripped text.
		doc.text = Normalizer.normalize(doc.text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");//normalize to remove accents from unicode characters into ascii
		// A zero or negative target turns each whole document into a single passage.
		if(opts.targetPassageLength<=0) {
			onePassage(doc.id, doc.text);
		} else {
			paragraphSplitter.process(doc);
			int start=-1;
			List<Paragraph> paras = doc.getAnnotations(Paragraph.class);
			for(int pi=0; pi<paras.size(); pi++) {
				Paragraph p = paras.get(pi);
				if(start==-1) {
					start = p.start;
				}
				if(shouldMakePassage(paras,pi,start)) {
					// Taken from start up to the current paragraph's end, so any text between the
					// merged paragraphs stays in the passage.
					String text = doc.text.substring(start, p.end);
					onePassage(doc.id, text);
					start = -1;
				}
			}
		}
	}
	
	/**
	 * Must run after all workers finish, since it reads pid and inRecall. The total holds only
	 * qids with at least one answer text, because unanswered questions never enter answer2qids.
	 */
	void showRecall(Map<String,ArrayList<String>> answer2qids) {
		System.out.println("Made "+pid.get()+" passages");
		Set<String> total=new HashSet<String>();
		for(List<String> qids : answer2qids.values()) {
			total.addAll(qids);
		}
		// A live view of qids no passage answered; it is used only after all updates have stopped.
		Set<String> outOfRecallSet = Sets.difference(total, inRecall.keySet());
		int outOfRecall = outOfRecallSet.size();
		System.out.println(outOfRecall+" out-of-recall out of "+total.size());
		System.out.println("Out of recall sample:");
		//the answers we don't find in the data
		Map<String,ArrayList<String>> qid2answers = HashMapUtil.reverseAL(answer2qids);
		// Prints at most 20 sampled out-of-recall questions, each with its answer texts.
		for(String qid : RandomUtil.getSample(outOfRecallSet,20)) {
			System.out.println("  "+Lang.stringList(qid2answers.get(qid)," ||| "));
		}
		if(opts.out!=null) {
			try( PrintStream out =FileUtil.getFilePrintStream(new File(opts.out,"outOfRecall.tsv").getAbsolutePath())) {
				for(String qid : outOfRecallSet) {
					//normalized answers for out-of-recall ground truth and writing qid at the front
					Iterable<String> answers = Iterables.transform(qid2answers.get(qid), answer->AnswerChecker.normalize(answer));
					out.println(qid+"\t"+Lang.stringList(answers,"\t"));
				}
			}
			try( PrintStream inRecallOut =FileUtil.getFilePrintStream(new File(opts.out,"inRecall.tsv").getAbsolutePath())) {
				for(Map.Entry<String,MutableDouble> entry : inRecall.entrySet()) {
					// Counts are stored as doubles and written as whole numbers of passages.
					inRecallOut.println(entry.getKey()+"\t"+(int)entry.getValue().value);
				}
			}			
		}
	}
	
	static Map<String,ArrayList<String>> loadAnswer2Qids(String squadDataDir) {
		Map<String,ArrayList<String>> answer2qids = new HashMap<String,ArrayList<String>>();
		for(File f : new File(squadDataDir).listFiles()) {
			// Only .json files whose names contain train or dev are read; identical answer text
			// from different questions gathers all their qids under one key.
			if(f.getName().endsWith(".json") && (f.getName().contains("train") || f.getName().contains("dev"))) {
				SQuAD2Format sf = JSONUtil.fromJSON(FileUtil.readFileAsString(f), SQuAD2Format.class);
				for(SQuAD2Format.Datum d : sf.data) {
					for(SQuAD2Format.Paragraph p : d.paragraphs) {
						for(SQuAD2Format.QAS q : p.qas) {
							for(SQuAD2Format.Answer a : q.answers) {
								HashMapUtil.addAL(answer2qids, a.text, q.id);
							}
						}
					}
				}
			}
		}
		return answer2qids;
	}
	
	public static void main(String[] argv) {
		Options opts = new Options();
		opts.fromCommandLine(argv);
		Map<String,ArrayList<String>> answer2qids = loadAnswer2Qids(opts.squadDataDir);
		SQuADAnswerBearing sab = new SQuADAnswerBearing(opts,answer2qids);
		BlockingThreadedExecutor threads = new BlockingThreadedExecutor(5);
		PeriodicChecker report = new PeriodicChecker(600);
		for(File f : new FileUtil.FileIterable(new File(opts.corpus))) {
			for(String line : FileUtil.getLines(f.getAbsolutePath())) {
				// Counts lines submitted to the executor, not documents finished.
				if(report.isTime()) System.out.println("On document "+report.checkCount());
				threads.execute(()->{
					sab.oneDocument(line);
				});
			}
		}
		// Closing the writers and reporting recall both depend on every queued document having
		// been processed.
		threads.awaitFinishing();
		sab.close();
		sab.showRecall(answer2qids);
	}
}
