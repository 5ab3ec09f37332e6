package com.ibm.research.ai.pretraining.explore;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.RandomUtil;
import com.ibm.bluej.util.common.Span;
import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;
import com.ibm.research.ai.pretraining.PassageIndex;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.DocumentSerialize;
import com.ibm.sai.ie.model.JsonlInstanceWriter;
import com.ibm.sai.ie.model.types.Token;

import java.io.File;
import java.text.Normalizer;
import java.util.List;

/**
 * Create instances as described by REALM.
 * 
 * NOTE: The in instance is just unlabeled text, there's no answer
 * labeling so the query instances
 * can be noisy, especially early on.
 */
public class RealmInstances
  {
  /**
   * Format of the instance, written out as JSON lines.
   */
  public static class Instance
    {
    public String id;
    public String pid;
    public String part1;
    public String part2;

    public String blank;

    public String[] candidates;

    @Override
    public String toString()
      {
      return part1 + "<<<" + blank + ">>>" + part2;
      }
    }

  public static class Options extends SalientSpans.Options
    {
    private static final long serialVersionUID = 1L;

    public String out;

    /** Directory of the BM25 index to load */
    public String indexDir;

    /** The directory of documents to iterate over from */
    public String queryCorpus;

    /** To prototype smaller evaluation, use a random filter for file */
    public double useFileProb = 1.0;
    
    /** Target length of the query, in characters. */
    public int targetQueryLength = 200;
    /** If 0, no candidate passages are retrieved */
    public int topK = 10;
    public int topKWeightedFrom = 50;

    /** Maximum number of newlines allowed in a query. */
    public int maxNewlinesQuery = 0;
    }

  final Options opts;
  final JsonlInstanceWriter<Instance> out;
  final BM25Retriever bm25;
  final SalientSpans salientSpans;

  public RealmInstances(Options opts)
    {
    this.opts = opts;
    out = new JsonlInstanceWriter<>(new File(opts.out));
    bm25 = new BM25Retriever(opts.indexDir);
    bm25.minScore = 10;
    salientSpans = new SalientSpans(opts);
    }

  private void process()
    {
    BlockingThreadedExecutor threads = new BlockingThreadedExecutor(5);
    long instNum = 0;
    PeriodicChecker report = new PeriodicChecker(300);
    for (File f : new FileUtil.FileIterable(new File(opts.queryCorpus), null, true))
      {
      if (opts.useFileProb < 1 && Math.random() > opts.useFileProb)
        continue;
      System.out.println("On file: " + f.getAbsolutePath());

      for (String line : FileUtil.getLines(f.getAbsolutePath()))
        {
        // Taken before the task runs. All instances cut from one input line share this id.
        final long currentInstanceNumber = instNum++;
        threads.execute(() ->
          {
          Document doc = DocumentSerialize.fromString(line);
          doc.text = Normalizer.normalize(doc.text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
          List<Span> spans = salientSpans.annotateAndGetSalientSpans(doc);
          List<Token> tokens = doc.getAnnotations(Token.class);
          
          // Compute a target length that we'll divide up for blank
          // left/right, and how many instances this document may give.
          int targetLength = opts.targetQueryLength;
          // One instance per targetQueryLength characters, and at least one. A 1000-character
          // document with target 200 gives up to 5.
          int spansForThisDocLimit = doc.text.length() / targetLength;
          
          // Might be multiple instances per doc.  Try not to flood the pipeline, though.
          // Each salient span is used at most once.
          int generatedInstances = 0;
          while (!spans.isEmpty() && generatedInstances < Math.max(1, spansForThisDocLimit))
            {
            // Removing the span means each is tried once. A span rejected by the checks below is
            // still used up.
            Span s = RandomUtil.removeRandom(spans);
            // Spreads the rest of the target length randomly over both sides, plus 20 on each.
            // Target 200 and a 10-character span leave 150; with 60 drawn, 80 characters go left
            // and 110 right.
            int remainingLength = targetLength - 40  - s.length();
            int remainingLeft = (int)(Math.random()*remainingLength);
            int addLeft = 20+remainingLeft;
            int addRight = 20+(remainingLength-remainingLeft);

            Span querySpan = new Span(Math.max(0, s.start - addLeft),
                                      Math.min(doc.text.length(), s.end + addRight));
            // Moves the query ends onto token boundaries using token indices, with the end
            // exclusive.
            Span tokenQuerySpan = Span.toSegmentSpan(querySpan, tokens);
            querySpan.start = tokens.get(tokenQuerySpan.start).start;
            querySpan.end = tokens.get(tokenQuerySpan.end-1).end;
            // With maxNewlinesQuery 0, any newline rejects the span.
            if (PassageIndex.countNewlines(doc.text.substring(querySpan.start, querySpan.end)) > opts.maxNewlinesQuery)
              continue;

            Instance inst = new Instance();
            inst.id = String.valueOf(currentInstanceNumber);
            inst.pid = doc.id;
            inst.blank = s.substring(doc.text);
            inst.part1 = doc.text.substring(querySpan.start, s.start);
            inst.part2 = doc.text.substring(s.end, querySpan.end);


            // Annotate the instance with some topK pages
            if (opts.topK > 0)
              {
              // The retrieval text leaves out the blank itself. Instances with fewer than topK
              // results are dropped.
              BM25Retriever.Result[] results = bm25.query(inst.part1 + " " + inst.part2, doc.id, opts.topKWeightedFrom);
              if (results.length < opts.topK)
                continue;

              // OK, process them down to the K items
              BM25Retriever.weightedTopK(results, opts.topK);
              inst.candidates = new String[opts.topK];
              for (int i=0; i<inst.candidates.length; i++)
                inst.candidates[i] = results[i].text;

              // See a sample...
              if (report.isTime())
                {
                System.out.println(doc.id + ": " + inst.toString());
                for (int i=0; i<opts.topK; i++)
                  System.out.println("   " + results[i].id + "@[" + results[i].score + "]: " + results[i].text.replaceAll("\\s+", " "));
                }
              }
            out.write(inst);
            ++generatedInstances;
            }
          });
        }
      }
    threads.awaitFinishing();
    out.close();
    }

  public static void main(String[] args) throws Exception
    {
    Options opts = new Options();
    opts.fromCommandLine(args);

    new RealmInstances(opts).process();
    }
  }
