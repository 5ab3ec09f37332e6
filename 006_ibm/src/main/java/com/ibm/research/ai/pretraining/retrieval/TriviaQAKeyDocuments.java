/*
 * Collects the distinct passage ids among the top retrievals of each query in a JSONL file of
 * QueryDoc records and writes them one per line.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.sai.ie.model.JSONUtil;

import java.util.HashSet;
import java.util.Set;

public class TriviaQAKeyDocuments {
    public static class Options extends PropertyStruct {
        private static final long serialVersionUID = 1L;

        public String in;
        
        public String out;

        /**
         * How many leading retrieved_pids to keep per query.
         */
        public int limit = 10;
    }


    public static void main(String[] args) throws Exception {
        Options opts = new Options();
        opts.fromCommandLine(args);
        System.out.println(opts.toString());
        
        // extract all documentIds from the top retrievals
        Set<String> docIds = new HashSet<>();
        for (String line: FileUtil.getLines(opts.in)) {
            QueryDoc q = JSONUtil.fromJSON(line, QueryDoc.class);
            
            int rnum = 0;
            // rnum counts from 1, so with limit 10 the eleventh id breaks the loop; a limit of
            // zero or less keeps none.
            for (String id : q.retrieved_pids) {
                rnum ++;
                if (rnum > opts.limit)
                    break;
                docIds.add(id);
            }
        }
        // save one id per line
        FileUtil.writeFileAsString(opts.out, Lang.stringList(docIds, "\n"));
    }
}
