/*
 * Counts how often each variant string of each instance appears across an indexed document
 * collection, then writes one median count per instance. main reads the tab-separated instance
 * file once and turns the normalized variants into keys of a shared count map. It builds a
 * gazetteer from those keys and runs every document through a tokenize-and-match pipeline on a
 * pool of worker threads, which increment the matching counters. It then rereads the instance file
 * and sums up each line's variant counts. The key set is fixed before any thread starts, so
 * workers only look keys up and increment them atomically.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.google.common.collect.Iterables;
import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.parallel.PollingThreadedExecutor;
import com.ibm.research.ai.pretraining.explore.IndexedDocuments;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.ResettingAnnotator;
import com.ibm.sai.ie.model.TextNormalize;
import com.ibm.sai.ie.model.types.EntityWithId;
import com.ibm.sai.ie.parse.GazetteerMatcher;
import com.ibm.sai.ie.parse.RegexTokenize;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SlotEntityFrequency {

    /**
     * Command-line settings: instances, indexDir and out must all be set, and normers defaults to
     * the lowercase and whitespaceToSingle normers.
     */
    public static class Options extends PropertyStruct {
        private static final long serialVersionUID = 1L;

        public String instances;
        
        public String indexDir;
        
        public String out;
        
        public TextNormalize.Normer[] normers = {TextNormalize.Normer.lowercase, TextNormalize.Normer.whitespaceToSingle};
    }
    
    /**
     * Runs each variant through the given normers, decomposes it to NFD and drops combining marks,
     * so "é" becomes "e" followed by a removed accent mark. Results that trim to empty are
     * dropped, and duplicates merge. If every variant ends up empty, the raw strings are returned
     * unchanged so the instance still has keys.
     */
    public static Set<String> getVariants(List<String> vs, TextNormalize.Normer[] normers) {
        Set<String> vset = new HashSet<>();
        for (String v : vs) {
            String vn = java.text.Normalizer.normalize(TextNormalize.normalize(v, normers), java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").trim();
            if (vn.length() > 0)
                vset.add(vn);
        }
        if (vset.isEmpty())
            vs.forEach(v -> vset.add(v));
        return vset;
    }

    public static void main(String[] args) {
        Options opts = new Options();
        opts.fromCommandLine(args);
        if (opts.instances == null || opts.indexDir == null || opts.out == null) {
            System.err.println("-instances -indexDir -out are required");
            System.exit(1);
        }

        // Read instance file
        Map<String, AtomicInteger> termCounts = new HashMap<>();
        // Each line is an instance name followed by its variants, all separated by tabs. Only the
        // variants become keys, and a variant shared by several instances shares one counter.
        for (String line : FileUtil.getLines(opts.instances)) {
            String[] parts = line.split("\t");
            for (String v : getVariants(Arrays.asList(parts).subList(1, parts.length), opts.normers))
                termCounts.put(v, new AtomicInteger(0));
        }

        // Setup gazetteer matcher
        Annotator tokenizer = new RegexTokenize();
        tokenizer.initialize(new Properties());
        // Every key becomes a gazetteer entry of type "E". The counting step later looks up
        // entity.id in termCounts, so it relies on each match's id being one of these keys.
        GazetteerMatcher matcher = new GazetteerMatcher(GazetteerMatcher.buildSimpleEntries(tokenizer, Iterables.transform(termCounts.keySet(), k -> Pair.of(k, "E")), true));
        GazetteerMatcher.Options gopts = new GazetteerMatcher.Options();
        gopts.longestSpansOnly = true;
        matcher.initialize(gopts.toProperties());

        // Setup full pipeline
        Pipeline pretokenize = new Pipeline(new ResettingAnnotator());
        pretokenize.initialize(new Properties());
        Pipeline pipeline = new Pipeline(pretokenize, tokenizer, matcher);
        
        System.out.println("Built Gazetteer with " + termCounts.size() + " entries");
        
        // Index the term frequencies
        PeriodicChecker report = new PeriodicChecker(600.0);
        // Five worker threads. The progress line divides elapsedTime by 1000 to get a rate of
        // documents per second.
        PollingThreadedExecutor threads = new PollingThreadedExecutor(5);
        for (Document doc : new IndexedDocuments(opts.indexDir))
        {
            if (report.isTime())
                System.out.println("On document " + report.checkCount() + ", " + (report.checkCount() / (report.elapsedTime() / 1000.0)) + " documents per second");
            // Accents are stripped from the document text the same way getVariants strips them
            // from keys, so accented and plain spellings can match.
            threads.execute(() -> {
                // remove accents
                doc.text = java.text.Normalizer.normalize(doc.text, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
                
                // tokenize/match
                pipeline.process(doc);
                
                // count the actual appearances
                for (EntityWithId entity : doc.getAnnotations(EntityWithId.class))
                    termCounts.get(entity.id).addAndGet(1);
            });
        }
        // Waits for every queued document before any count is read.
        threads.awaitFinishing();
        try (PrintStream out = FileUtil.getFilePrintStream(opts.out)) {
            // Report the counts for each instance
            List<Integer> counts = new ArrayList<>();
            // The second pass recomputes variants with the same normers, so every lookup hits a
            // key created in the first pass.
            for (String line : FileUtil.getLines(opts.instances)) {
                String[] parts = line.split("\t");
                counts.clear();
                for (String v : getVariants(Arrays.asList(parts).subList(1, parts.length), opts.normers)) {
                    counts.add(termCounts.get(v).get());
                }
                // Summarize the counts of the variants for each entry by their median.
                Collections.sort(counts);
                // Takes the median of the sorted counts, or -1 when a line has no variants. An
                // even count averages the two middle values with integer division, so [2, 5, 7,
                // 10] gives (5+7)/2 = 6 and [3, 4] gives 3; an odd count such as [1, 4, 9] gives
                // 4.
                int medianCount = -1;
                if (counts.size() > 1 && (counts.size() % 2 == 0))
                    medianCount = ((counts.get(counts.size()/2 - 1)) + (counts.get(counts.size()/2)))/2;
                else if (!counts.isEmpty())
                    medianCount = counts.get(counts.size()/2);
                // Writes one line per instance line, in input order: the first column followed by
                // its median.
                out.println(parts[0] + "\t" + medianCount);
            }
        }
    }
}
