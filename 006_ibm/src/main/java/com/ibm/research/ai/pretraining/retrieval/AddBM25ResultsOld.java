/*
 * Runs one BM25 search per query at the largest cutoff in atK. It measures what share of
 * answerable queries have an answer-bearing passage within each cutoff, and can write each query
 * with its normalized answers and retrieved passage ids. The constructor reads the query file once
 * to map answers to query ids for AnswerChecker and to collect unanswerable queries, so process
 * reads the file a second time. Five threads share the searcher, the output stream and the atomic
 * counters, and totals print after all threads finish.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.google.common.util.concurrent.AtomicDouble;
import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.HashMapUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;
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

public class AddBM25ResultsOld {

  SimpleSearcher searcher;
  AnswerChecker answerChecker;
  Set<String> noAnswer;
  PrintStream queryJsonl;
  Options opts;
  
  public static class Options extends PropertyStruct {
    private static final long serialVersionUID = 1L;
    public String in;
    public String out;
    public String indexDir;
    /**
     * Cutoffs must be ascending, since metrics advances through them in order, and the last one
     * sets how many results are retrieved.
     */
    public int[] atK = { 10, 20, 40, 100 };
    // qids listed here (first tsv column) are excluded from the metrics
    public String outOfRecall;
  }
  
  AddBM25ResultsOld(Options opts) {
    this.opts = opts;
    try {
      searcher = new SimpleSearcher(opts.indexDir);      
    } catch (Exception e) {
      Lang.error(e);
    }
    searcher.setBM25Similarity(1.2f, 0.75f);
    
    Map<String,ArrayList<String>> answer2qids = new HashMap<>();
    noAnswer = new HashSet<>();
    // Queries listed in the outOfRecall file and queries with no answers both end up in noAnswer
    // and are left out of the metrics.
    if (opts.outOfRecall != null)
      for (String[] parts : new SimpleTsvIterable(opts.outOfRecall)) {
        noAnswer.add(parts[0]);
      }
    for (String line : FileUtil.getLines(opts.in)) {
      QueryDoc q = JSONUtil.fromJSON(line, QueryDoc.class);
      if (q.answers.length == 0)
        noAnswer.add(q.id);
      for (String a : q.answers)
        HashMapUtil.addAL(answer2qids, a, q.id);
    }
    System.out.println("Loaded query data");
    // AnswerChecker gets the answer-to-qids map so it can tell which query ids a passage's content
    // bears answers for.
    answerChecker = new AnswerChecker(answer2qids);
    
    if (opts.out != null)
      queryJsonl = FileUtil.getFilePrintStream(opts.out);
  }
  
  /**
   * A query counts at cutoff k once any result up to position k bears its answer. With atK
   * {10,20,40,100} and the first hit at position 15, it counts for 20, 40 and 100. Cutoffs past
   * the returned list length count whatever recall was reached.
   */
  void metrics(String qid, SimpleSearcher.Result[] rs, AtomicDouble[] oneAtK, AtomicDouble qcount) {
      if (!noAnswer.contains(qid)) {
        int position = 0;
        double recall = 0;
        int atKndx = 0;
        for (SimpleSearcher.Result r : rs) {
          ++position;
          Collection<String> qids = answerChecker.bearsAnswersForQIDs(r.content);
          boolean positive = qids.contains(qid);
          if (positive)
            ++recall;
          // Only a position equal to the current cutoff advances atKndx, so an unsorted atK would
          // leave later cutoffs to the loop below.
          if (position == opts.atK[atKndx]) {
            if (recall > 0)
              oneAtK[atKndx].addAndGet(1);
            ++atKndx;
          }
        }
        // With 30 results and atK {10, 20, 40, 100}, cutoffs 40 and 100 are settled here.
        for (; atKndx < opts.atK.length; ++atKndx)
          if (recall > 0)
            oneAtK[atKndx].addAndGet(1);
        // qcount counts only answerable queries, so each ratio is the share of those with a hit.
        qcount.addAndGet(1);
      }
    }
  
  void writeJsonl(QueryDoc q, SimpleSearcher.Result[] rs) {
    if (queryJsonl == null)
      return;
    Set<String> answers = new HashSet<>();
    for (int i=0; i < q.answers.length; ++i)
      answers.add(AnswerChecker.normalize(q.answers[i]));
    // The id is parsed as a long, so query ids must be numeric; answers are normalized and
    // deduplicated before writing.
    QueryDoc ad = new QueryDoc(Long.valueOf(q.id), q.contents, answers.toArray(new String[answers.size()]));
    ad.bm25pids = new String[rs.length];
    ad.bm25scores = new float[rs.length];
    for (int i=0; i < rs.length; ++i) {
      ad.bm25pids[i] = rs[i].docid;
      ad.bm25scores[i] = rs[i].score;
    }
    String json = JSONUtil.toJSON(ad);
    queryJsonl.println(json);
  }
  
  void process() {
    PeriodicChecker report = new PeriodicChecker(100.0);
    BlockingThreadedExecutor threads = new BlockingThreadedExecutor(5);
    AtomicDouble qcount = new AtomicDouble(0);
    AtomicDouble[] oneAtK = new AtomicDouble[opts.atK.length];
    for (int i=0; i < oneAtK.length; ++i)
      oneAtK[i] = new AtomicDouble(0);
    for (String line : FileUtil.getLines(opts.in)) {
      QueryDoc q = JSONUtil.fromJSON(line, QueryDoc.class);
      
      threads.execute(() -> {
        if (report.isTime()) {
          System.out.println("On question " + report.checkCount() + ": ");
          System.out.println("  Answer bearing at k = " + opts.atK[opts.atK.length - 1] + ": " + (oneAtK[oneAtK.length - 1].get() / qcount.get()));
        }

        SimpleSearcher.Result[] rs = null;
        try {
          // One search at the largest cutoff serves every smaller cutoff.
          rs = searcher.search(q.contents, opts.atK[opts.atK.length - 1]);
        } catch (IOException e1) {
          Lang.error(e1);
        }
        
        // Final output and metrics
        writeJsonl(q, rs);
        metrics(q.id, rs, oneAtK, qcount);
      });
    }
    threads.awaitFinishing();
    
    try {
      searcher.close();
    } catch (Exception e) {
      // ignored
    }
    
    if (queryJsonl != null) {
      queryJsonl.close();
    }
    
    // If no query was answerable, qcount is 0 and each ratio prints as NaN.
    for (int ki = 0; ki < opts.atK.length; ++ki)
      System.out.println("Answer bearing at k = " + opts.atK[ki] + ": " + (oneAtK[ki].get() / qcount.get()));
  }
  
  public static void run(Options opts) {
    AddBM25ResultsOld abs = new AddBM25ResultsOld(opts);
    abs.process();
  }
  
  public static void main(String[] args) throws Exception {
    Options opts = new Options();
    opts.fromCommandLine(args);
    run(opts);
  }
}
