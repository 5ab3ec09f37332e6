/*
 * Finds passages in other documents that contain the answer of each fill-in-the-blank instance,
 * and writes both the alternate and the original forms as JSON lines. run loads the instances,
 * groups them by normalized answer, keeps one hash-based split and builds a gazetteer of those
 * answers. It then streams the corpus on worker threads, where each gazetteer hit calls
 * setAltPassage on the instances sharing that answer. After the workers drain, writePartial
 * flushes the pending alternates and retires finished instances, and rebuildGaz later shrinks the
 * gazetteer to the answers still waiting.
 */
package com.ibm.research.ai.pretraining.explore;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.HashMapUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.RandomUtil;
import com.ibm.bluej.util.common.Span;
import com.ibm.bluej.util.common.Warnings;
import com.ibm.bluej.util.parallel.PollingThreadedExecutor;
import com.ibm.research.ai.pretraining.PassageIndex;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.JSONUtil;
import com.ibm.sai.ie.model.JsonlInstanceWriter;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.ResettingAnnotator;
import com.ibm.sai.ie.model.TextNormalize;
import com.ibm.sai.ie.model.types.EntityWithId;
import com.ibm.sai.ie.parse.GazetteerMatcher;
import com.ibm.sai.ie.parse.RegexTokenize;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A version that generates at most N alternate-passage instances per query.
 */
public class MultipleUnrelatedPassages
  {
  /**
   * A version of {@link Instance} which keeps track of how many times already found
   * (for early cutoff purposes) and the newly found {@code passage} and
   * {@code passageDocId}.
   */
  public static class InstanceWithAlt extends Instance
    {
    /**
     * Assigned by run when the instance is loaded. It counts matches seen since the last flush,
     * both kept and skipped, and drives the keep probability in setAltPassage; writePartial resets
     * it to 0.
     */
    public AtomicInteger matchCount = null;
    /**
     * Number of alternate instances already written for this instance; writePartial stops at
     * altPassagesPerInstance and then retires the instance.
     */
    public int createdCount = 0;

    /** The original instance plus the new alternate passages from a different document*/
    public String altPassage = null;
    public String altPassageDocId = null;

    /** Convert instance with an alt created with the alt passage */
    public Instance alt2Instance()
      {
      Instance inst = new Instance();
      inst.id = this.id;
      inst.query = this.query;
      inst.queryDocId = this.queryDocId;
      inst.blank = this.blank;
      inst.answerText = this.answerText;
      // The alternate carries no retrieval score, so -1 marks it, and it is always answerable
      // because setAltPassage only keeps text where the answer occurs.
      inst.score = -1;
      inst.isImpossible = false;
      inst.passage = this.altPassage;
      inst.passageDocId = this.altPassageDocId;
      return inst;
      }

    /** Convert instance with an alt to one created with the original passage */
    public Instance reg2Instance()
      {
      Instance inst = new Instance();
      inst.id = this.id;
      inst.query = this.query;
      inst.queryDocId = this.queryDocId;
      inst.blank = this.blank;
      inst.answerText = this.answerText;
      // Unlike alt2Instance, this keeps the original score and isImpossible values.
      inst.score = this.score;
      inst.isImpossible = this.isImpossible;
      inst.passage = this.passage;
      inst.passageDocId = this.passageDocId;
      return inst;
      }

    /**
     * Keeps one alternate passage per instance between partial writes, chosen by reservoir-style
     * sampling. The first match is always tried. With matchCount at 4, a new match is tried with
     * probability 0.2. A skipped match still raises the count.
     */
    public void setAltPassage(Document doc, Span answerSpan, Options opts)
      {
      /* This is called from multiple threads.  Once a passage is found,
       * a new match replaces it only with probability 1.0/N.
       */
      if (altPassage != null && Math.random() > 1.0/(matchCount.get() + 1))
        {
        // Counting the skipped match keeps later keep probabilities falling as 1/(n+1).
        matchCount.addAndGet(1);
        return;
        }

      // In up to 10 tries, trim the text down so it ends at a space.
      int textStart = Math.max(0, answerSpan.start - passage.length());
      int textEnd = Math.min(doc.text.length(), answerSpan.end + passage.length());
      String text = doc.text.substring(textStart, textEnd);
      answerSpan = new Span(answerSpan);
      answerSpan.addOffset(-textStart);
      try
        {
        // Each pass trims the longer side, stopping once the text is at most 1.33 times the
        // original passage length or after 10 passes.
        for (int iter=0; iter<10 && text.length() > 1.33*passage.length(); iter++)
          {
          // Compares the characters left of the answer with the characters right of it; ties trim
          // the right side.
          if (answerSpan.start > (text.length() - answerSpan.end))
            {
            // Chop off something from the left
            int newStart = text.lastIndexOf(' ', (int)(answerSpan.start * 0.33));
            // Cuts at the last space before one third of the left context, so about two thirds of
            // the left side goes. The kept text starts with that space, and the span shift keeps
            // the answer offsets aligned.
            text = text.substring(newStart, text.length());
            answerSpan.addOffset(-newStart);
            }
          else
            {
            // Keeps the answer plus about two thirds of the right context, cut at the next space.
            int newEnd = text.indexOf(' ', answerSpan.end + (int)((text.length() - answerSpan.end)*0.66));
            text = text.substring(0, newEnd);
            }
          }
        }
      catch (Exception e)
        {
        // A window with no space at the cut point makes lastIndexOf or indexOf return -1, and
        // substring then throws; such a match is dropped.
        return;
        }

      if (PassageIndex.countNewlines(text) > opts.maxNewlinesPassage)
        return;
      // The blank is looked up in the normalized text, so with the default maxAnswerOccurrences of
      // 1 the answer must occur exactly once.
      int occurrenceCount = getAltPassageSpans(text).size();
      if (occurrenceCount > opts.maxAnswerOccurrences || occurrenceCount == 0)
        return;

      synchronized (this)
        {
        // extendSpan may widen blank in place to fit this text. A changed blank would no longer
        // match the existing query, so the old span is restored and the match is rejected. The
        // lock keeps other threads from reading the temporary span.
        Span origBlank = new Span(blank);
        extendSpan(text);
        if (!blank.equals(origBlank))
          {
          // If this fails, the passage needs to be re-written not as a new
          // passage but as a specific span of the new passage
          blank = origBlank;
          return;
          }

        // Replaces any earlier pending alternate, so at most one is held until the next
        // writePartial.
        altPassage = text;
        altPassageDocId = doc.id;
        matchCount.addAndGet(1);
        }
      }

    /**
     * Returns the places where the normalized blank text occurs in the normalized text, or an
     * empty list for impossible instances.
     */
    List<Span> getAltPassageSpans(String text)
      {
      if (isImpossible)
        return Collections.EMPTY_LIST;
      
      Pair<String, int[]> q = null;
      synchronized (this)
        {
        // Reads blank under the same lock that setAltPassage holds while extendSpan may be
        // changing it.
        q = normalizeWithOffsetCorrect(blank.substring(query));
        }
      Pair<String, int[]> p = normalizeWithOffsetCorrect(text);
      // Passes the offset array from normalizing the text, together with both normalized strings,
      // to getPassageSpans.
      return getPassageSpans(q.first, p.first, p.second);
      }

    @Override
    public String toString()
      {
      return "Query: " + Span.highlight(query, blank, "<<<", ">>>").replaceAll("\\s+", " ") + "\nPassage:\n" + passage + "\nScore: " + score + "\nAltPassage:\n" + altPassage;
      }
    }

  // =======================================================================

  public static class Options extends PropertyStruct
    {
    private static final long serialVersionUID = 1L;

    public String instances;
    public String corpus;
    public String regOut;
    public String altOut;

    // May want this to be customized alot
    public TextNormalize.Normer[] normers = new TextNormalize.Normer[]
        {TextNormalize.Normer.lowercase, TextNormalize.Normer.whitespaceToSingle};

    /**
     * A candidate alternate passage with more newlines than this is rejected.
     */
    public int maxNewlinesPassage = 4;
    public int maxAnswerOccurrences = 1;
    public int minBlankLength = 4;
    /**
     * Answers shared by more instances than this are dropped before matching, along with all their
     * instances.
     */
    public int maxAnswerFrequency = 5000;

    /**
     * The value -1 tells main to run every split in turn; any other value selects the split whose
     * answer-hash remainder matches.
     */
    public int splitNdx = -1;
    public int splitCount = 8;

    public int altPassagesPerInstance = 10;
    /**
     * Number of corpus documents between partial writes.
     */
    public int partialWriteEveryNDocuments = 500000;
    }

  // =======================================================================

  private static void writePartial(JsonlInstanceWriter<Instance> regOut,
                                   JsonlInstanceWriter<Instance> altOut,
                                   Options opts,
                                   Map<String, ArrayList<InstanceWithAlt>> answer2insts,
                                   boolean finishUpPass)
    {
    // Runs while no worker threads are active, because it reads and clears the pending alternates
    // that setAltPassage writes.
    int notFoundCount = 0, foundCount = 0;
    RandomUtil.Sample<String> unmatchedAnswerStrings = new RandomUtil.Sample<String>(11);
    for (List<InstanceWithAlt> insts : answer2insts.values())
      {
      int perAnsFoundCount = 0, perAnsNotFoundCount = 0;

      for (InstanceWithAlt inst : insts)
        {
        // An instance with a pending alternate but already at its limit is counted as not found.
        if (inst.altPassage != null && inst.createdCount < opts.altPassagesPerInstance)
          {
          altOut.write(inst.alt2Instance());
          inst.createdCount++;
          // Resets the sampling state, so the next window of documents picks a fresh alternate,
          // beginning with its first match.
          inst.matchCount.set(0);
          inst.altPassage = null;
          ++perAnsFoundCount;
          }
        else
          {
          ++perAnsNotFoundCount;
          unmatchedAnswerStrings.maybeSave(inst.answerText);
          }
        if (perAnsNotFoundCount != 0 && perAnsFoundCount != 0)
          if (Warnings.limitWarn("SOMEFOUND", 3, (perAnsFoundCount + " found and " + perAnsNotFoundCount + " not found:")))
            System.err.println(Lang.stringList(insts, "\n  "));
        }
      notFoundCount += perAnsNotFoundCount;
      foundCount += perAnsFoundCount;

      Iterator<InstanceWithAlt> it = insts.iterator();
      while (it.hasNext())
        {
        InstanceWithAlt inst = it.next();
        // Instances reaching altPassagesPerInstance are written in their original form once and
        // removed. On the final pass, any with at least one alternate are written too; those with
        // none are written to neither output.
        if ((finishUpPass && inst.createdCount > 0) ||
            inst.createdCount >= opts.altPassagesPerInstance)
          {
          regOut.write(inst.reg2Instance());
          it.remove();
          }
        }
      }
    System.out.println("Alt. passages found for " + foundCount + ", not found for " + notFoundCount);
    System.out.println("Sample of unmatched:\n  " + Lang.stringList(unmatchedAnswerStrings, "\n  "));
    // The writers are closed only on the final pass, so earlier partial writes append to the same
    // files.
    if (finishUpPass)
      {
      regOut.close();
      altOut.close();
      }
    }

  /**
   * Keys whose instance lists have been emptied by writePartial stay in the map but get no
   * gazetteer entry, so those answers are no longer matched.
   */
  private static void rebuildGaz(Options opts, 
                                 Map<String, ArrayList<InstanceWithAlt>> answer2insts,
                                 Annotator tokenizer,
                                 GazetteerMatcher matcher)
    {
    List<Pair<String,String>> termAndType = new ArrayList<>();
    for (Map.Entry<String, ArrayList<InstanceWithAlt>> e : answer2insts.entrySet())
      {
      String ans = e.getKey();
      List<InstanceWithAlt> insts = e.getValue();
      if (!insts.isEmpty())
        termAndType.add(Pair.of(ans, "ANSWER"));
      }
    matcher.resetEntries(new Properties(),
                         GazetteerMatcher.buildSimpleEntries(tokenizer, termAndType, true));
    System.out.println("Rebuilt Gazetteer with " + termAndType.size() + " entries");
    }

  static void run(Options opts)
    {
    // Load the instances grouped by normalized answer string, then stream
    // over all of the documents, patching the instances with alternate
    // passages and writing them out periodically.
    Map<String, ArrayList<InstanceWithAlt>> answer2insts = new HashMap<>();
    // The length of the instances path, so ids can use each file's path relative to it.
    int prefixLen = new File(opts.instances).getAbsolutePath().length();
    for (File f : new FileUtil.FileIterable(new File(opts.instances)))
      {
      int lineNum = -1;
      String fname = f.getAbsolutePath().substring(prefixLen);
      for (String line : FileUtil.getLines(f.getAbsolutePath()))
        {
        ++lineNum;
        InstanceWithAlt inst = JSONUtil.fromJSON(line, InstanceWithAlt.class);
        if (inst.isImpossible)
          continue;
        if (inst.blank.length() < opts.minBlankLength)
          continue;
        // Instances without an id get the relative file path and a 0-based line number, e.g.
        // "/a.jsonl:0" for the first line.
        if (inst.id == null)
          inst.id = fname + ":" + lineNum;

        // Grouping uses the lowercased, whitespace-collapsed answer, so answers differing only in
        // case or spacing share one list.
        String ans = TextNormalize.normalize(inst.answerText, opts.normers);
        // With splitCount 8, an answer whose hash is 21 gives 21 % 8 = 5, so it is processed only
        // when splitNdx is 5.
        if (Math.abs(ans.hashCode()) % opts.splitCount != opts.splitNdx)
          continue;
        inst.matchCount = new AtomicInteger(0);
        HashMapUtil.addAL(answer2insts, ans, inst);
        }
      }

    // Some answers are very high frequency; drop those to limit memory use.
    List<Pair<String,String>> termAndType = new ArrayList<>();
    RandomUtil.Sample<String> rejectedAnswerStrings = new RandomUtil.Sample<String>(11);
    int ignoredInstanceCount = 0, toMatchInstanceCount = 0;
    for (Map.Entry<String, ArrayList<InstanceWithAlt>> e : answer2insts.entrySet())
      {
      // Answers are dropped when they have more instances than this. For example, with the default
      // 5000, an answer with 6000 instances is skipped and all of those instances are counted as
      // ignored.
      if (e.getValue().size() > opts.maxAnswerFrequency)
        {
        rejectedAnswerStrings.maybeSave(e.getKey() + " (" + e.getValue().size() + ")");
        ignoredInstanceCount += e.getValue().size();
        continue;
        }

      String ans = e.getKey();
      List<InstanceWithAlt> insts = e.getValue();
      termAndType.add(Pair.of(ans, "ANSWER"));
      toMatchInstanceCount += insts.size();
      }
    System.out.println("Filtered gaz entries from " + answer2insts.size() + " to " + termAndType.size());
    System.out.println("Reducing instances to match by " + ignoredInstanceCount + " to " + toMatchInstanceCount);
    System.out.println("Sample of filtered:\n  " + Lang.stringList(rejectedAnswerStrings, "\n  "));

    // Removes the same answers the loop above skipped, so the map and the gazetteer entries hold
    // the same answers.
    HashMapUtil.removeIf(answer2insts, e -> e.getValue().size() > opts.maxAnswerFrequency);

    // (2) Build Gazetteer to capture all of the answers.
    Annotator tokenizer = new RegexTokenize();
    tokenizer.initialize(new Properties());
    GazetteerMatcher matcher = new GazetteerMatcher(GazetteerMatcher.buildSimpleEntries(tokenizer, termAndType, true));
    matcher.initialize(new Properties());
    // The resetting step runs before tokenizing and matching, and the tokenizer is reused when the
    // gazetteer is rebuilt.
    Pipeline pretokenize = new Pipeline(new ResettingAnnotator());
    pretokenize.initialize(new Properties());
    Pipeline pipeline = new Pipeline(pretokenize, tokenizer, matcher);
    System.out.println("Built Gazetteer with " + termAndType.size() + " entries");
    
    // (3) Stream over the collection
    PeriodicChecker report = new PeriodicChecker(600);
    PollingThreadedExecutor threads = new PollingThreadedExecutor(5);
    JsonlInstanceWriter<Instance> regOut = new JsonlInstanceWriter<>(new File(opts.regOut));
    JsonlInstanceWriter<Instance> altOut = new JsonlInstanceWriter<>(new File(opts.altOut));
    int partialWriteCount = 0;
    for (Document doc : new IndexedDocuments(opts.corpus))
      {
      if (report.isTime())
        System.out.println("On document " + report.checkCount() + ", "
            + Lang.dblStr(report.checksPerSecond())
            + " documents per second");
      threads.execute(() ->
        {
        // Diacritics are stripped before annotating, so "é" matches "e". Entity offsets and the
        // text later cut by setAltPassage therefore refer to the same stripped text.
        doc.text = Normalizer.normalize(doc.text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        pipeline.process(doc);
        for (EntityWithId e : doc.getAnnotations(EntityWithId.class))
          {
          // Instances are found by the id of the matched entity; each one is then offered this
          // document.
          List<InstanceWithAlt> insts = answer2insts.get(e.id);
          for (InstanceWithAlt inst : insts)
            {
            // Skip the documents the query and the original passage came from.
            if (doc.id.equals(inst.queryDocId) || doc.id.equals(inst.passageDocId))
              continue;
            inst.setAltPassage(doc, e, opts);
            }
          }
        });
      // Triggers each time the checker's count is a multiple of partialWriteEveryNDocuments.
      if (report.checkCount() % opts.partialWriteEveryNDocuments == 0)
        {
        // Waits for all queued documents, so no worker changes an instance during the write.
        threads.awaitFinishing();
        writePartial(regOut, altOut, opts, answer2insts, false);

        // Rebuild the gaz without the answers whose instances have all been written.
        ++partialWriteCount;
        // Once altPassagesPerInstance partial writes have happened, every later one also rebuilds
        // the gazetteer.
        if (partialWriteCount >= opts.altPassagesPerInstance)
          rebuildGaz(opts, answer2insts, tokenizer, matcher);
        }
      }
    threads.awaitFinishing();
    // A final partial write in finish mode writes out what is left and closes both writers.
    writePartial(regOut, altOut, opts, answer2insts, true);
    
    System.out.println("Took " + Lang.milliStr(report.elapsedTime()));
    }

  /**
   * With no split index given and more than one split, runs every split in
   * turn, writing each to its own numbered subdirectory.
   */
  public static void main(String[] args)
    {
    Options opts = new Options();
    opts.fromCommandLine(args);
    System.out.println(opts.toString());

    if (opts.splitNdx == -1 && opts.splitCount > 1)
      {
      // Output paths get a trailing slash, so each split writes under its own numbered
      // subdirectory, e.g. "out/" becomes "out/0/", "out/1/" and so on.
      String origRegOut = FileUtil.ensureSlash(opts.regOut);
      String origAltOut = FileUtil.ensureSlash(opts.altOut);
      for (int split = 0; split < opts.splitCount; split++)
        {
        opts.splitNdx = split;
        // The same Options object is changed in place for each split before run is called.
        opts.regOut = origRegOut + opts.splitNdx + "/";
        opts.altOut = origAltOut + opts.splitNdx + "/";
        System.out.println("On split " + (opts.splitNdx + 1) + " of " + opts.splitCount);
        run(opts);
        }
      }
    else
      {
      // With one split every answer hash gives remainder 0, so setting splitNdx to 0 keeps all
      // answers.
      if (opts.splitCount == 1)
        opts.splitNdx = 0;
      run(opts);
      }
    }
  }
