/*
 * Converts TriviaQA question files into one JSONL file of QueryDoc records, or, in split mode,
 * cuts one large file into gzipped parts. Each record takes the question id and text, the
 * normalized answer aliases when an Answer is present, and passage ids built from entity page and
 * search result filenames.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class TriviaQA2jsonl {
    public static class Options extends PropertyStruct {
        private static final long serialVersionUID = 1L;

        /**
         * in is a file or directory tree of JSON files and out is the JSONL target. split, when
         * set, names a file to cut instead of converting.
         */
        public String in;
        
        public String out;
        
        public String split;
    }

    /**
     * Writes the parts into a directory named after the file without its extensions plus "Dir".
     * Each part starts with a "{\"Data\": [" line, which stands in for the first two input lines
     * that are skipped.
     */
    private static void split(String filename)
    {
        PrintStream out = null;
        int pnum = 0;
        int splitEvery = 2000000;
        int lineNum = 0;
        // splitAt is a cumulative line number computed before pnum is incremented: part0 may close
        // once lineNum reaches 2,000,000, part1 at 4,000,000, and so on.
        int splitAt = splitEvery * (pnum + 1);
        String dir = FileUtil.removeExtensions(filename) + "Dir";
        for (String line : FileUtil.getLines(filename)) {
            
            if (out == null) {
                    out = FileUtil.getFilePrintStream(dir + "/part" + pnum + ".json.gz");
                    out.println("{\"Data\": [");
                    splitAt = splitEvery * (pnum + 1);
                    pnum ++;
            }
            
            if (++lineNum < 3) continue; // start where the data actually begins
            // A part closes only on a line of exactly eight spaces followed by "},". That line is
            // replaced by "}]}", which closes the last object, the array and the root, and the
            // following line opens the next part. The last part takes the rest of the input
            // unchanged.
            if (lineNum >= splitAt && line.equals("        },")) { // at the end of the section
                out.println("}]}");
                out.close();
                out = null;
            } else
                out.println(line);
        }
        if (out != null)
            out.close();
    }

    public static void main(String[] args) throws Exception {
        Options opts = new Options();
        opts.fromCommandLine(args);
        System.out.println(opts.toString());
        
        /*
{
      "AnswerKey": "ALBERT_EINSTEIN",
      "Question": "Which British-born theoretical physicist & pacifist searched for a unified theory in later life?",
      "QuestionId": "qw_6042",
      "EntityPages": [
      ], 
      "SearchResults": [ { "Filename": "measurearealreligiousgazetteersproject_5224.txt" } ],
      "QuestionType": "Wikipedia"
    },
    */

        if (opts.split != null) {
            // Split a trivia qa file into separate files
            split(opts.split);
            // Split mode does no conversion.
            return;
        }
        
        ObjectMapper objectMapper = new ObjectMapper();
        try (PrintStream out = FileUtil.getFilePrintStream(opts.out)) {
            for (File f : new FileUtil.FileIterable(new File(opts.in))) {
                JsonNode rootNode = objectMapper.readTree(FileUtil.readFileAsString(f));
                // Reads each whole file as one JSON tree holding a Data array of instances.
                for (JsonNode tqaInst : rootNode.get("Data")) {
                    QueryDoc qd = new QueryDoc();
                    qd.id = tqaInst.get("QuestionId").asText();
                    qd.contents = tqaInst.get("Question").asText();
                    if (tqaInst.has("Answer")) {
                        // answers stays unset for instances without an Answer object.
                        JsonNode answers = tqaInst.get("Answer").get("NormalizedAliases");
                        qd.answers = new String[answers.size()];
                        for (int i = 0; i < qd.answers.length; i++)
                            qd.answers[i] = answers.get(i).asText();
                    }
                    // Wikipedia entity pages come first with a "wikipedia/" prefix, then search
                    // results with "web/". Entries lacking a Filename are skipped.
                    List<String> pids = new ArrayList<>();
                    if (tqaInst.has("EntityPages"))
                        for (JsonNode epage : tqaInst.get("EntityPages"))
                            if (epage.has("Filename"))
                                pids.add("wikipedia/" + epage.get("Filename").asText());
                    if (tqaInst.has("SearchResults"))
                        for (JsonNode sr : tqaInst.get("SearchResults"))
                            if (sr.has("Filename"))
                                pids.add("web/" + sr.get("Filename").asText());
                    qd.pids = pids.toArray(new String[pids.size()]);
                    out.println(JSONUtil.toJSON(qd));
                }
            }
        }
    }
}
