/*
 * Splits every file under the input directory into passages and writes them as JSONL records
 * spread over several files. RegexParagraph finds paragraphs, and PassageSegmenter then groups
 * them into sections. Each section becomes a record whose id is the file's path relative to the
 * input, plus a section number.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.io.MultiFileJsonlWriter;
import com.ibm.research.ai.pretraining.PassageSegmenter;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.JSONUtil;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.types.Section;
import com.ibm.sai.ie.parse.RegexParagraph;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class TriviaQACorpus {
    public static class Options extends PropertyStruct {
        private static final long serialVersionUID = 1L;

        public String in;
        
        public String out;
        
        public int documentsPerFile = 10000;
        
        public PassageSegmenter.Style style = PassageSegmenter.Style.multiParagraph;
        
        public int targetPassageLength = 400;
        
        public int minPassageLength = 30;
    }
    

    public static void main(String[] args) {
        Options opts = new Options();
        opts.fromCommandLine(args);
        
        // demarcate the documents
        Annotator anno = new Pipeline(new RegexParagraph(), new PassageSegmenter());
        PassageSegmenter.Options config = new PassageSegmenter.Options();
        config.style = opts.style;
        // Passage length is bounded only by the target and minimum lengths, because the newline
        // and maximum limits are set to Integer.MAX_VALUE and short paragraphs are kept.
        config.maxNewlines = Integer.MAX_VALUE;
        config.maxPassageLength = Integer.MAX_VALUE;
        config.minParagraphLength = 0;
        config.minPassageLength = opts.minPassageLength;
        config.targetPassageLength = opts.targetPassageLength;
        anno.initialize(config.toProperties());
        
        Set<String> seenIds = new HashSet<>();
        int prefixLen = new File(opts.in).getAbsolutePath().length();
        // break the passages into multiple files
        try (MultiFileJsonlWriter writer = new MultiFileJsonlWriter(new File(opts.out), opts.documentsPerFile)) {
            for (File f : new FileUtil.FileIterable(new File(opts.in))) {
                String id = f.getAbsolutePath().substring(prefixLen + 1);
                String text = FileUtil.readFileAsString(f);
                Document doc = new Document(id, text);
                int sectionNum = 0;
                anno.process(doc);
                for (Section section : doc.getAnnotations(Section.class)) {
                    HotpotQACorpus.AnseriniDoc ad = new HotpotQACorpus.AnseriniDoc();
                    // In document style the id is the bare path; otherwise sections get ":0", ":1"
                    // and so on, as in "web/a.txt:0".
                    ad.id = id + (opts.style == PassageSegmenter.Style.document ? "" : ":" + sectionNum);
                    // Ids must be unique across the corpus. A repeat, including a second section
                    // in document style, stops the run with an Error.
                    if (!seenIds.add(ad.id))
                        throw new Error("Duplicate id: " + ad.id);
                    ad.contents = section.coveredText(doc);
                    // The writer moves to a new file after documentsPerFile records.
                    writer.write(JSONUtil.toJSON(ad));
                    sectionNum++;
                }
                // Files that yield no sections produce no record and are only reported.
                if (sectionNum < 1)
                    System.err.println("No sections for " + id);
            }
        }
    }
}
