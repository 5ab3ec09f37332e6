/*
 * Rewrites selected text fields of JSONL records into sequences of analyzer tokens and the filler
 * text between them. tokenize runs a Lucene analyzer and keeps each token together with its
 * character offsets. split uses those offsets to cut the original string into alternating "T"
 * token and "F" filler pieces. main mirrors every input file under the output directory and
 * replaces each configured field with that array. explore is an interactive loop that prints
 * tokens and a searcher's per-term document and total frequencies.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.Span;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;

public class TermWeighting {
    /**
     * indexDir feeds the searcher, inDir and outDir are the mirrored input and output trees, and
     * txtFields names the JSON fields to rewrite.
     */
    public static class Options extends PropertyStruct {
        private static final long serialVersionUID = 1L;

        public String indexDir;
        
        public String inDir;
        
        public String outDir;

        public String[] txtFields;
    }
    
    // Return tokens and their spans
    public static Pair<List<String>, List<Span>> tokenize(Analyzer analyzer, String s) {
        List<String> list = new ArrayList<>();
        List<Span> spans = new ArrayList<>();
        try {
          TokenStream tokenStream = analyzer.tokenStream(null, new StringReader(s));
          CharTermAttribute cattr = tokenStream.addAttribute(CharTermAttribute.class);
          OffsetAttribute offset = tokenStream.addAttribute(OffsetAttribute.class);
          // reset must come before incrementToken, and end then close finish the stream after the
          // last token.
          tokenStream.reset();
          while (tokenStream.incrementToken()) {
            if (cattr.toString().length() == 0) continue;
            list.add(cattr.toString());
            spans.add(new Span(offset.startOffset(), offset.endOffset()));
          }
          tokenStream.end();
          tokenStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        return Pair.of(list, spans);
    }

    
    /**
     * Pieces keep the original surface text of each span, not the analyzed form. For "this is a
     * fun query" with EnglishAnalyzer, whose stopwords include this, is and a, the result is
     * "Fthis is a", "Tfun", "Tquery", even though the analyzer stems query. Whitespace-only filler
     * is dropped, so joining the pieces does not restore the spacing.
     */
    public static String[] split(Analyzer analyzer, String s) {
        Pair<List<String>, List<Span>> toksAndSpans = tokenize(analyzer, s);
        List<String> splitS = new ArrayList<>();
        // start with first filler
        int prevEnd = 0;
        for (Span span : toksAndSpans.second) {
            String filler = s.substring(prevEnd, span.start).trim();
            if (filler.length() > 0)
                splitS.add("F" + filler);
            splitS.add("T" + span.substring(s));
            prevEnd = span.end;
        }
        // the final filler
        String filler = s.substring(prevEnd, s.length()).trim();
        if (filler.length() > 0)
            splitS.add("F" + filler);
        return splitS.toArray(new String[splitS.size()]);
    }

    // test
    public static void explore(SimpleSearcher searcher) {
        Analyzer analyzer = new EnglishAnalyzer();
        String query = "this is a fun query, and glumpf";
        do {
            System.out.println(query);
            Pair<List<String>, List<Span>> toksAndSpans = tokenize(analyzer, query);
            for (int i = 0; i < toksAndSpans.first.size(); i++)
                System.out.println(toksAndSpans.first.get(i) + " / " + toksAndSpans.second.get(i).substring(query));
                
            // counts[0] is printed as the document frequency and counts[1] as the total frequency
            // of each term.
            Pair<List<String>, Map<String, int[]>> toksAndWeights = searcher.getQueryTermFrequencies(query);
            System.out.println(Lang.stringList(toksAndWeights.first, " | "));
            for (String t : toksAndWeights.first) {
                int[] counts = toksAndWeights.second.get(t);
                System.out.println(t + ": docFreq: " + counts[0] + " totalFreq: " + counts[1]);
            }
        } while ((query = Lang.readln()).length() > 0);
    }
    
    public static void main(String[] args) {
        Options opts = new Options();
        opts.fromCommandLine(args);
  
        // build a searcher
        SimpleSearcher searcher = null;
        try {
            searcher = new SimpleSearcher(opts.indexDir);
        } catch (Exception e) {
            Lang.error(e);
        }
        // BM25 with k1 set to 1.2 and b set to 0.75.
        searcher.setBM25Similarity(1.2f, 0.75f);
        
        Analyzer analyzer = new EnglishAnalyzer();
        JsonParser jsonParser = new JsonParser();
        Gson gson = new Gson();
       
        File baseIn = new File(opts.inDir), baseOut = new File(opts.outDir);

        for (File infile : new FileUtil.FileIterable(baseIn)) {
            // mirrorFile puts the output at the same relative path under outDir that infile has
            // under inDir.
            PrintStream out = FileUtil.getFilePrintStream(FileUtil.mirrorFile(baseIn, infile, baseOut).getAbsolutePath());
            for (String line : FileUtil.getLines(infile.getAbsolutePath())) {
                JsonObject jsonTree = jsonParser.parse(line).getAsJsonObject();
                for (String field : opts.txtFields) {
                    // Each named field must exist and hold a string. It is replaced in place by
                    // the JSON array of pieces, and all other fields pass through unchanged.
                    String txt = jsonTree.get(field).getAsString();
                    jsonTree.add(field, gson.toJsonTree(split(analyzer, txt)));
                }
                out.println(jsonTree.toString());
            }
            out.close();
        }
    }
}
