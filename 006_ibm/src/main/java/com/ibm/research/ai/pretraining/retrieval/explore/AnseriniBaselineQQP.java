/*
 * Scores a BM25 retriever on question-to-question matching. It first maps every question id to its
 * text, then walks the ground-truth lines, searching each question's text for the top atK
 * documents. Each query's ranked doc ids go to a JSON-lines file, while per-query DCG and recall
 * are summed and finally averaged over the queries that had relevant documents.
 */
package com.ibm.research.ai.pretraining.retrieval.explore;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.research.ai.pretraining.retrieval.SimpleSearcher;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

/**
 * Run a BM25 search on the Quora Question Pairs dataset.
 */
public class AnseriniBaselineQQP {

	static public class ResultSet {
		public String qid;
		public String[] results;
	}
	
	static public void main(String[] argv) throws Exception {
		String baseDir = "/users/someuser/NIR/QQP/";
		SimpleSearcher searcher = new SimpleSearcher(baseDir+"lucene-index.qqp.pos+docvectors+rawdocs");
		searcher.setBM25Similarity(1.2f, 0.75f);
		
		final int atK=10;
		
		Map<String,String> qid2text = new HashMap<String,String>();
		for( String line : FileUtil.getLines(baseDir+"questions.json")) {
			JSONObject qgt = new JSONObject(line);
			String qid = qgt.getString("id");
			String contents = qgt.getString("contents");
			qid2text.put(qid,contents);
		}

		int qcount=0;
		double dcgSum=0;//not normalized
		double recallSum=0;
		
		PrintStream out = FileUtil.getFilePrintStream(baseDir+"anserini-results.jsonl");
		for( String line : FileUtil.getLines(baseDir+"question-gt.jsonl")) {
			JSONObject qgt = new JSONObject(line);
			String qid = qgt.getString("id");
			String text = qid2text.get(qid);
			JSONArray rel = qgt.getJSONArray("relevant");
			Set<String> relevant = new HashSet<String>();
			for(int i=0; i<rel.size(); i++) {
				relevant.add(rel.getString(i));
			}
			// Queries with no relevant ids are skipped before counting, so they never enter qcount
			// and never reach the recall division by min(atK, relevant.size()), which would be
			// zero.
			if(relevant.isEmpty()) continue;
			int position=0;
			double dcg=0;
			double recall=0;
			SimpleSearcher.Result[] rs = searcher.search(text,atK);
			ResultSet resultSet = new ResultSet();
			resultSet.qid = qid;
			resultSet.results = new String[rs.length];
			// The results array is sized from rs, so this only checks that the searcher honoured
			// the atK limit.
			if(rs.length>atK) throw new IllegalStateException();
			for( SimpleSearcher.Result r : rs ) {
				resultSet.results[position] = r.docid;
				position++;
				String rid = r.docid;
				boolean positive = relevant.contains(rid);
				if(positive) recall++;
				// Binary relevance discounted by log2 of rank: a hit at position 1 adds
				// 1/log2(2)=1, a hit at position 3 adds 1/log2(4)=0.5.
				dcg += (positive?1:0) / (Math.log(position+1)/Math.log(2));
			}
			qcount++;
			dcgSum += dcg;
			// Recall is capped by what atK can hold: with 15 relevant ids and 5 found it is 5/10,
			// and with 3 relevant and 2 found it is 2/3.
			recallSum += (recall / Math.min(atK,relevant.size()));
			out.println(JSONUtil.toJSON(resultSet));
		}
		out.close();
		searcher.close();
		// If every query was skipped, qcount is 0 and both averages print as NaN from 0.0/0.
		System.out.println("average DCG_"+atK+" = "+(dcgSum/qcount)+" average Recall@"+atK+" = "+(recallSum/qcount));
	}
}
