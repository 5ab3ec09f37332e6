/*
 * Finds, for each loaded question/answer instance, a substitute passage from a different corpus
 * document that contains the instance's answer, and writes the instances that got one to JSONL.
 * Instances are read from the instance files and grouped by normalized answer string. They can be
 * limited to one hash split, and answers shared by too many instances are dropped. The remaining
 * answers become gazetteer entries. Worker threads accent-strip, tokenize and match each corpus
 * document, and each match offers a candidate window to every instance with that answer.
 * InstanceWithAlt keeps one candidate per instance, and its matchCount is also read by rebuildGaz
 * to stop searching answers already matched often; writing starts only after all workers finish.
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
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reuses instances from the given instance file, pairing each Q/A instance
 * with a new passage from another document of the corpus that contains the
 * answer string.
 */
public class UnrelatedSSPTPassages {

  /**
   * Command-line settings; normers decide how answer strings are normalized into grouping keys,
   * and the split fields pick which hash share of answers one run handles.
   */
  public static class Options extends PropertyStruct {
    private static final long serialVersionUID = 1L;
    public String instances;
    
    public String corpus;

    public String out;
    
    public TextNormalize.Normer[] normers = new TextNormalize.Normer[] { TextNormalize.Normer.lowercase, TextNormalize.Normer.whitespaceToSingle };
    
    /**
     * An alternative passage with more newlines than this is rejected.
     */
    public int maxNewlinesPassage = 4;
    
    /**
     * A candidate window must contain the answer at least once and at most this many times.
     */
    public int maxAnswerOccurrences = 1;
    
    /**
     * Instances whose blank is shorter than this are skipped while loading.
     */
    public int minBlankLength = 4;
    
    /**
     * On each gazetteer rebuild, an answer is kept only while some instance with it has a
     * matchCount below this.
     */
    public int maxMatchCount = 1000;

    /**
     * Answer strings shared by more than this many instances are left out of matching entirely.
     */
    public int maxAnswerFrequency = 100;
    
    /**
     * With -1 and splitCount above 1, main runs every split in turn; otherwise only answers whose
     * normalized hash falls in this index are processed.
     */
    public int splitNdx = -1;
    public int splitCount = 1;
  }
  
  /**
   * An input instance plus the alternative passage chosen for it; setAltPassage can run on several
   * worker threads for the same instance, so blank and the chosen passage are changed under the
   * instance's lock.
   */
  public static class InstanceWithAlt extends Instance {
    public AtomicInteger matchCount = null;
    public String altPassage = null;
    public String altPassageDocId = null;
    
    /**
     * Cuts a window around the answer match in doc and trims it toward the original passage
     * length. The window is accepted only if its newline and answer-occurrence counts pass and
     * extending the blank leaves it unchanged.
     */
    public void setAltPassage(Document doc, Span answerSpan, Options opts) {
      // After the first acceptance, a later candidate is only considered with probability
      // 1/(matchCount+1). A candidate skipped here still increments the count.
      if (altPassage != null && Math.random() > 1.0/(matchCount.get() + 1)) {
        // reservoir sampling: each accepted alt-passage is kept with equal likelihood
        matchCount.addAndGet(1);
        return;
      }
      
      // The window reaches one original-passage length on each side of the match: with a
      // 300-character passage and the answer at 1000..1010, text is 700..1310 and the answer moves
      // to 300..310.
      int textStart = Math.max(0, answerSpan.start - passage.length());
      int textEnd = Math.min(doc.text.length(), answerSpan.end + passage.length());
      String text = doc.text.substring(textStart, textEnd);
      answerSpan = new Span(answerSpan);
      answerSpan.addOffset(-textStart);
      
      // Shorten the passage if we've got too much
      try {
        // Up to 10 rounds cut one side until the window is at most 1.33 times the passage length.
        // In the example, 610 > 399 and the left side (300) is not longer than the right (300), so
        // the end is cut at the first space after 310 + 198.
        for (int iter = 0; iter < 10 && text.length() > passage.length() * 1.33; iter++) {
          if (answerSpan.start > text.length() - answerSpan.end) {
            // The left side is longer, so the start moves to the last space before a third of the
            // distance to the answer, and the span is shifted to match.
            int newStart = text.lastIndexOf(' ', (int)(answerSpan.start * 0.33) );
            text = text.substring(newStart, text.length());
            answerSpan.addOffset(-newStart);
          } else {
            int newEnd = text.indexOf(' ', answerSpan.end + (int)((text.length() - answerSpan.end) * 0.66));
            text = text.substring(0, newEnd);
          }
        }
      } catch (Exception e) {
        // When no space is found, indexOf or lastIndexOf returns -1 and substring throws, which
        // drops this candidate without counting it.
        return;
      }
      if (PassageIndex.countNewlines(text) > opts.maxNewlinesPassage)
        return;
      
      // look for matches, make sure there aren't too many
      int occurrenceCount = getAltPassageSpans(text).size();
      // Zero means the normalized blank text does not occur in the trimmed window, so the window
      // cannot serve as this instance's passage.
      if (occurrenceCount > opts.maxAnswerOccurrences || occurrenceCount == 0)
        return;
      
      // Reject the passage if extending the blank against it would change the blank
      synchronized (this) {
        // The copy lets blank be restored after extendSpan alters it, so a rejected window leaves
        // the instance unchanged.
        Span origBlank = new Span(blank);
        extendSpan(text);
        if (!blank.equals(origBlank)) {
          blank = origBlank;
          return;
        }
        
        // An accepted window replaces any earlier one and raises matchCount, which both the
        // sampling test above and rebuildGaz read.
        altPassage = text;
        altPassageDocId = doc.id;
        matchCount.addAndGet(1);
      }
    }
    
    /**
     * Returns where the blanked query text occurs in text, after both go through the same
     * offset-keeping normalization; impossible instances never match.
     */
    List<Span> getAltPassageSpans(String text) {
      if (isImpossible) 
        return Collections.emptyList();
      Pair<String,int[]> q = null;
      synchronized (this) {
        // blank is read under the lock because setAltPassage on another thread may be swapping it.
        q = normalizeWithOffsetCorrect(blank.substring(query));
      }
      Pair<String,int[]> p = normalizeWithOffsetCorrect(text);
      return getPassageSpans(q.first, p.first, p.second);
    }
    
    @Override
    public String toString() {
      return ("Query: " + Span.highlight(query, blank, "<<<", ">>>").replaceAll("\\s+", " ") +
          "\nPassage:\n" + passage+ "\nScore: " + score + "\nAltPassage:\n" + altPassage);
    }
  }
  
  /**
   * Writes only instances that received an alternative passage and reports totals; answers with a
   * mix of found and not-found instances are printed through a limited warning to show how they
   * differ.
   */
  private static void write(Options opts, Map<String,ArrayList<InstanceWithAlt>> answer2insts) {
    JsonlInstanceWriter<Instance> out = new JsonlInstanceWriter<>(new File(opts.out));
    int notFoundCount = 0;
    int foundCount = 0;
    RandomUtil.Sample<String> unmatchedAnswerStrings = new RandomUtil.Sample<>(11);
    for (List<InstanceWithAlt> insts : answer2insts.values()) {
      int perAnsFoundCount = 0;
      int perAnsNotFoundCount = 0;
      for (InstanceWithAlt inst : insts) {
        if (inst.altPassage != null) {
          // The match counter only serves the corpus scan and is cleared before the instance is
          // serialized.
          inst.matchCount = null;
          out.write(inst);
          ++perAnsFoundCount;
        } else {
          ++perAnsNotFoundCount;
          unmatchedAnswerStrings.maybeSave(inst.answerText);
        }
      }
      notFoundCount += perAnsNotFoundCount;
      foundCount += perAnsFoundCount;
      if (perAnsNotFoundCount != 0 && perAnsFoundCount != 0 && Warnings.limitWarn("SOMEFOUND", 3, perAnsFoundCount + " found and " + perAnsNotFoundCount + " not found:"))
        System.err.println(Lang.stringList(insts, "\n  "));
    }
    out.close();
    System.out.println("Alt. passages found for " + foundCount + ", not found for " + notFoundCount);
    System.out.println("Sample of unmatched:\n  " + Lang.stringList(unmatchedAnswerStrings, "\n  "));
  }
  
  /**
   * Shrinks the gazetteer to answers that still need matches, resetting the same matcher object
   * the running pipeline holds.
   */
  private static void rebuildGaz(Options opts, Map<String,ArrayList<InstanceWithAlt>> answer2insts,
                                     Annotator tokenizer, GazetteerMatcher matcher) {
    
   // only search for answer strings that haven't been matched enough times
    List<Pair<String, String>> termAndType = new ArrayList<>();
    for (Map.Entry<String, ArrayList<InstanceWithAlt>> e : answer2insts.entrySet()) {
      String ans = e.getKey();
      // minCount becomes the lowest matchCount among the answer's instances; with maxMatchCount
      // 1000 and counts 1000 and 3 it is 3, so the answer stays, while counts all at 1000 drop it.
      double minCount = opts.maxMatchCount+1;
      for (InstanceWithAlt i : e.getValue())
        if (i.matchCount.get() < minCount)
          minCount = i.matchCount.get();
      if (minCount < opts.maxMatchCount)
        termAndType.add(Pair.of(ans, "ANSWER"));
    }
    
    matcher.resetEntries(new Properties(), GazetteerMatcher.buildSimpleEntries(tokenizer, termAndType, true));
    System.out.println("Rebuilt Gazetteer with " + termAndType.size() + " entries");
  }
  
  /**
   * Loads and filters instances, scans the corpus in parallel, rebuilds the gazetteer twice early
   * on and writes the results; opts.splitNdx must already hold a real split index.
   */
  static void run(Options opts) {
    // Load instances (they're grouped for the pre-filter later)
    Map<String,ArrayList<InstanceWithAlt>> answer2insts = new HashMap<>();
    for (File f : new FileUtil.FileIterable( new File(opts.instances))) {
      for (String line : FileUtil.getLines( f.getAbsolutePath() )) {
        InstanceWithAlt inst = JSONUtil.fromJSON(line, InstanceWithAlt.class);
        if (inst.isImpossible || inst.blank.length() < opts.minBlankLength)
          continue;
        String ans = TextNormalize.normalize(inst.answerText, opts.normers);
        // Only answers whose hash modulo splitCount equals splitNdx belong to this run; with
        // splitCount 1 every answer gives 0, and main sets splitNdx to 0 for that case.
        if (Math.abs(ans.hashCode()) % opts.splitCount != opts.splitNdx)
          continue;
        // Each kept instance gets its own counter, which setAltPassage and rebuildGaz read without
        // a null check.
        inst.matchCount = new AtomicInteger(0);
        HashMapUtil.addAL(answer2insts, ans, inst);
      }
    }

    // skip answer strings that occur in too many instances
    List<Pair<String, String>> termAndType = new ArrayList<>();
    RandomUtil.Sample<String> rejectedAnswerStrings = new RandomUtil.Sample<>(11);
    int ignoredInstanceCount = 0;
    int toMatchInstanceCount = 0;
    for (Map.Entry<String, ArrayList<InstanceWithAlt>> e : answer2insts.entrySet()) {
      if (e.getValue().size() > opts.maxAnswerFrequency) {
        rejectedAnswerStrings.maybeSave(e.getKey() + " (" + e.getValue().size() + ")");
        ignoredInstanceCount += e.getValue().size();
        continue;
      }
      String ans = e.getKey();
      termAndType.add(Pair.of(ans, "ANSWER"));
      toMatchInstanceCount += e.getValue().size();
    }
    System.out.println("Filtered gaz entries from " + answer2insts.size() + " to " + termAndType.size());
    System.out.println("Reducing instances to match by " + ignoredInstanceCount + " to " + toMatchInstanceCount);
    System.out.println("Sample of filtered:\n  " + Lang.stringList(rejectedAnswerStrings, "\n  "));
    
    // Drops the same over-frequent answers from the map so that the gazetteer entries and the map
    // keys agree.
    HashMapUtil.removeIf(answer2insts, e -> e.getValue().size() > opts.maxAnswerFrequency);
    
    // Make tokenizer + matcher pipeline
    Annotator tokenizer = new RegexTokenize();
    tokenizer.initialize(new Properties());
    GazetteerMatcher matcher = new GazetteerMatcher(GazetteerMatcher.buildSimpleEntries(tokenizer, termAndType, true));
    matcher.initialize(new Properties());
    
    Pipeline pretokenize = new Pipeline(new ResettingAnnotator());
    pretokenize.initialize(new Properties());
    
    Pipeline pipeline = new Pipeline(pretokenize, tokenizer, matcher);
    System.out.println("Built Gazetteer with " + termAndType.size() + " entries");
    
    PeriodicChecker report = new PeriodicChecker(600.0);
    PollingThreadedExecutor threads = new PollingThreadedExecutor(5);
    
    for (Document doc : new IndexedDocuments(opts.corpus)) {
      if (report.isTime()) {
        System.out.println("On document " + report.checkCount() + ", " + 
            (report.checkCount() / (report.elapsedTime() / 1000.)) + " documents per second");
      }
      
      threads.execute(() -> {
        // NFD splits accented letters into a base letter plus combining marks, which the regex
        // removes, so é becomes e before matching.
        doc.text = Normalizer.normalize(doc.text, Normalizer.Form.NFD).replaceAll("\\p{M}", ""); // strip accents
        
        pipeline.process(doc);
        // For each answer string found, consider replacing the passage used by each relevant instance
        for (EntityWithId e : doc.getAnnotations(EntityWithId.class)) { // from matching on answer strings
          // The matched entity's id is looked up as an answer key in the map.
          List<InstanceWithAlt> insts = answer2insts.get(e.id);
          for (InstanceWithAlt inst : insts)
            // skip the documents the instance's query and passage come from
            if (!doc.id.equals(inst.queryDocId) && !doc.id.equals(inst.passageDocId))
              inst.setAltPassage(doc, e, opts);
        }
      });
      
      // Workers are drained first because the pipeline's matcher is reset in place; afterwards,
      // answers whose instances all reached maxMatchCount are no longer searched.
      if (report.checkCount() == 1000 || report.checkCount() == 10000) {
        threads.awaitFinishing();
        rebuildGaz(opts, answer2insts, tokenizer, matcher);
      }
    }
    
    // All tasks must finish before writing, since workers still change the instances.
    threads.awaitFinishing();
    write(opts, answer2insts);
    System.out.println("Took " + Lang.milliStr(report.elapsedTime()));
  }
  
  public static void main(String[] args) {
    Options opts = new Options();
    opts.fromCommandLine(args);
    System.out.println(opts.toString());
    // Without a fixed split index and with several splits, every split runs in turn into its own
    // subdirectory; splitCount 3 writes to out/0/, out/1/ and out/2/.
    if (opts.splitNdx == -1 && opts.splitCount > 1) {
      String origOut = FileUtil.ensureSlash(opts.out);
      for (int split=0; split < opts.splitCount; ++split) {
        opts.splitNdx = split;
        opts.out = origOut + opts.splitNdx + "/";
        System.out.println("On split " + (opts.splitNdx + 1) + " of " + opts.splitCount);
        run(opts);
      }
    } else {
      if (opts.splitCount == 1)
        opts.splitNdx = 0;
      run(opts);
    }
  }
}
