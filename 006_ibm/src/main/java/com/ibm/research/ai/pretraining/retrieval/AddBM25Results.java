/*
 * Runs BM25 retrieval, optionally with RM3 reranking, for each query in a JSONL file. Each query
 * is written back with its top retrieved passage ids and scores, and optionally with the search
 * scores of its known relevant passages. Long queries are cut into overlapping token windows; each
 * window is searched separately, and the results are pooled and sorted. Five threads share one
 * searcher and one output stream; the constructor opens both, and process drains the threads
 * before closing them.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.JSONUtil;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.types.Token;
import com.ibm.sai.ie.parse.RegexTokenize;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.lucene.search.BooleanQuery;

public class AddBM25Results {

  SimpleSearcher searcher;
  PrintStream queryJsonl;
  Options opts;
  
  AddBM25Results(Options opts) {
    this.opts = opts;
    try {
      searcher = new SimpleSearcher(opts.indexDir);      
    } catch (Exception e) {
      Lang.error(e);
    }
    // BM25 with k1 = 1.2 and b = 0.75 is set on the searcher before any query runs.
    searcher.setBM25Similarity(1.2f, 0.75f);
    if (opts.rm3)
      searcher.setRM3Reranker();
    
    if (opts.out != null)
      queryJsonl = FileUtil.getFilePrintStream(opts.out);
  }
  
  /**
   * Keeps the first k distinct docids of rs in order, so rs must already be sorted best first;
   * with k = 3 and docids a, b, a, c the output is a, b, c. With fewer distinct ids, the arrays
   * are shrunk to that count.
   */
  void writeJsonl(QueryDoc q, SimpleSearcher.Result[] rs, List<Pair<String,Double>> relevantPids) {
    if (queryJsonl == null)
      return;
    int numResults = Math.min(rs.length, opts.k);
    q.retrieved_pids = new String[numResults];
    q.retrieved_scores = new float[numResults];
    int ndx = 0;
    Set<String> docids = new HashSet<>();
    for (int i=0; i < rs.length && ndx < numResults; ++i) {
      if (docids.add(rs[i].docid)) {
        q.retrieved_pids[ndx] = rs[i].docid;
        q.retrieved_scores[ndx] = rs[i].score;
        ++ndx;
      }
    }
    if (ndx < numResults) {
      q.retrieved_pids = Arrays.copyOf(q.retrieved_pids, ndx);
      q.retrieved_scores = Arrays.copyOf(q.retrieved_scores, ndx);
    }
    
    if (relevantPids != null) {
      q.relevant_pids = new String[relevantPids.size()];
      q.relevant_scores = new float[relevantPids.size()];
      for (int i=0; i < relevantPids.size(); ++i) {
        q.relevant_pids[i] = relevantPids.get(i).first;
        q.relevant_scores[i] = relevantPids.get(i).second.floatValue();
      }
    }
    
    String json = JSONUtil.toJSON(q);
    queryJsonl.println(json);
  }
  
  void process() {
    Annotator segmenter = new Pipeline(new RegexTokenize());
    segmenter.initialize(new Properties());
    PeriodicChecker report = new PeriodicChecker(100.0);
    BlockingThreadedExecutor threads = new BlockingThreadedExecutor(5);
    for (String line : FileUtil.getLines(opts.in)) {
      QueryDoc q = JSONUtil.fromJSON(line, QueryDoc.class);
      
      threads.execute(() -> {
        if (report.isTime())
          System.out.println("On question " + report.checkCount());

        List<SimpleSearcher.Result> results = new ArrayList<>();
        List<Pair<String,Double>> relevantPids = null;
        try {
          Document doc = new Document(q.contents);
          segmenter.process(doc);
          // break into segments if needed, search each and concatentate result lists:
          int startToken = 0;
          List<Token> tokens = doc.getAnnotations(Token.class);
          // Empty contents give no tokens, so no search runs and the query is written with empty
          // retrieved arrays.
          if (!tokens.isEmpty())
          do {
            String query = null;
            // Windows hold maxQueryTokens tokens and start every maxQueryTokens/2 tokens, so they
            // overlap by half. With 1000 and 2500 tokens, windows start at 0, 500, 1000 and 1500,
            // and the last query is the text from token 2000 on.
            if (tokens.size() - startToken < opts.maxQueryTokens) {
              query = doc.text.substring(tokens.get(startToken).start);
              startToken = tokens.size();
            } else {
              query = doc.text.substring(tokens.get(startToken).start, tokens.get(startToken+opts.maxQueryTokens-1).end);
              startToken += opts.maxQueryTokens/2;
            }
            SimpleSearcher.Result[] rs = searcher.search(query, opts.k);
            results.addAll(Arrays.asList(rs));
            // Ground-truth scores come only from the first window, since relevantPids is non-null
            // afterwards. Each distinct relevant docid is scored once, over passages whose id
            // starts with it followed by a colon.
            if (opts.addGroundTruthScores && relevantPids == null) {
              relevantPids = new ArrayList<>();
              Set<String> noDupDocIds = new HashSet<>();
              for (String p : q.relevant_docids) 
                if (noDupDocIds.add(p))  
                  relevantPids.addAll(searcher.scorePassages(query, id -> ((String)id).startsWith(p+":")));
            }
          } while (startToken < tokens.size() && !opts.onlyFirstQuerySegment); // give it only the first query segment if onlyFirstQuerySegment is true
        } catch (IOException e1) {
          Lang.error(e1);
        }
        // Pooled results from all windows are sorted by descending score, so writeJsonl keeps the
        // best-scoring copy of each docid.
        results.sort(new Comparator<SimpleSearcher.Result>() {
          @Override
          public int compare(SimpleSearcher.Result r1, SimpleSearcher.Result r2) {
            return (int)Math.signum(r2.score - r1.score);
            }});
        
        // Final output
        writeJsonl(q, results.toArray(new SimpleSearcher.Result[results.size()]), relevantPids);
      });
    }
    threads.awaitFinishing();
    
    try {
      searcher.close();
    } catch (Exception e) {
      // ignored
    }
    
    if (queryJsonl != null)
      queryJsonl.close();
  }
  
  public static void run(Options opts) {
    AddBM25Results abs = new AddBM25Results(opts);
    abs.process();
  }
  
  public static class Options extends PropertyStruct {
    private static final long serialVersionUID = 1L;
    public String in;
    public String out;
    public String indexDir;
    public int k = 20;
    /**
     * Lucene's Boolean clause limit, raised in main before any search runs.
     */
    public int maxClauseCount = 1024*4;
    public int maxQueryTokens = 1000;
    public boolean rm3 = false;
    public boolean onlyFirstQuerySegment = false;
    public boolean addGroundTruthScores = false;
    
  }
  
  public static void main(String[] args) throws Exception {
    Options opts = new Options();
    opts.fromCommandLine(args);
    System.setProperty("org.apache.lucene.maxClauseCount", Integer.toString(opts.maxClauseCount));
    BooleanQuery.setMaxClauseCount(opts.maxClauseCount);
    run(opts);
  }
}
