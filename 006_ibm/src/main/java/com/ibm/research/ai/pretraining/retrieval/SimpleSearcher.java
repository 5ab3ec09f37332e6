package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.Pair;

import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiBits;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.similarities.BM25Similarity;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;

/**
 * Bag-of-words BM25 search over a Lucene passage index whose documents have a stored "id" and a
 * stored, EnglishAnalyzer-analyzed "contents" field (a stored "raw" field is used when contents is
 * not stored).
 */
public class SimpleSearcher implements Closeable {
	public static final String ID = "id", CONTENTS = "contents", RAW = "raw";

	public static class Result {
		public String docid;
		public String content;
		public float score;

		public Result(String docid, String content, float score) {
			this.docid = docid;
			this.content = content;
			this.score = score;
		}
	}

	protected final IndexReader reader;
	protected final IndexSearcher searcher;
	protected final Analyzer analyzer = new EnglishAnalyzer();
	protected boolean rm3 = false;
	/** RM3 feedback settings: documents, expansion terms, weight of the original query. */
	protected int fbDocs = 10, fbTerms = 10;
	protected float originalQueryWeight = 0.5f;

	public SimpleSearcher(String indexDir) throws IOException {
		reader = DirectoryReader.open(FSDirectory.open(Paths.get(indexDir)));
		searcher = new IndexSearcher(reader);
		searcher.setSimilarity(new BM25Similarity());
	}

	public void setBM25Similarity(float k1, float b) {
		searcher.setSimilarity(new BM25Similarity(k1, b));
	}

	/** Expands each query with terms of its top results (relevance model RM3) before the final search. */
	public void setRM3Reranker() {
		rm3 = true;
	}

	/** The analyzed terms of the text, in order, with repeats. */
	protected List<String> analyze(String text) {
		List<String> terms = new ArrayList<>();
		try (TokenStream ts = analyzer.tokenStream(CONTENTS, new StringReader(text))) {
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			ts.reset();
			while (ts.incrementToken())
				if (term.length() > 0)
					terms.add(term.toString());
			ts.end();
		} catch (IOException e) {
			Lang.error(e);
		}
		return terms;
	}

	protected static Query termsQuery(Map<String, Float> termWeights) {
		BooleanQuery.Builder b = new BooleanQuery.Builder();
		for (Map.Entry<String, Float> e : termWeights.entrySet()) {
			Query q = new TermQuery(new Term(CONTENTS, e.getKey()));
			b.add(e.getValue() == 1f ? q : new BoostQuery(q, e.getValue()), BooleanClause.Occur.SHOULD);
		}
		return b.build();
	}

	protected Query query(String text) {
		Map<String, Float> weights = new LinkedHashMap<>();
		for (String t : analyze(text))
			weights.merge(t, 1f, Float::sum);
		return termsQuery(weights);
	}

	/** The stored text of an indexed passage: contents, else raw. */
	public static String content(Document d) {
		String c = d.get(CONTENTS);
		return c != null ? c : d.get(RAW);
	}

	protected Result[] toResults(TopDocs top) throws IOException {
		Result[] rs = new Result[top.scoreDocs.length];
		for (int i = 0; i < rs.length; i++) {
			Document d = searcher.doc(top.scoreDocs[i].doc);
			rs[i] = new Result(d.get(ID), content(d), top.scoreDocs[i].score);
		}
		return rs;
	}

	/** RM3: the original terms and the top feedback terms, weighted by the relevance model. */
	protected Query rm3Query(String text) throws IOException {
		Map<String, Float> original = new HashMap<>();
		List<String> qterms = analyze(text);
		for (String t : qterms)
			original.merge(t, 1f / qterms.size(), Float::sum);
		TopDocs top = searcher.search(termsQuery(original), fbDocs);
		Map<String, Float> feedback = new HashMap<>();
		double norm = 0;
		for (ScoreDoc sd : top.scoreDocs)
			norm += sd.score;
		for (ScoreDoc sd : top.scoreDocs) {
			List<String> terms = analyze(content(searcher.doc(sd.doc)));
			for (String t : terms)
				feedback.merge(t, (float) (sd.score / norm / terms.size()), Float::sum);
		}
		List<Map.Entry<String, Float>> ranked = new ArrayList<>(feedback.entrySet());
		ranked.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
		float sum = 0;
		for (int i = 0; i < Math.min(fbTerms, ranked.size()); i++)
			sum += ranked.get(i).getValue();
		Map<String, Float> weights = new HashMap<>();
		for (Map.Entry<String, Float> e : original.entrySet())
			weights.put(e.getKey(), originalQueryWeight * e.getValue());
		for (int i = 0; i < Math.min(fbTerms, ranked.size()); i++)
			weights.merge(ranked.get(i).getKey(), (1 - originalQueryWeight) * ranked.get(i).getValue() / sum,
					Float::sum);
		return termsQuery(weights);
	}

	/** The top k passages for the text; an empty array if no term of it is indexed. */
	public Result[] search(String text, int k) throws IOException {
		Query q = rm3 ? rm3Query(text) : query(text);
		return toResults(searcher.search(q, Math.max(1, k)));
	}

	/** The passage with the id, or null. */
	public Result getDocument(String id) throws IOException {
		TopDocs top = searcher.search(new TermQuery(new Term(ID, id)), 1);
		if (top.scoreDocs.length == 0)
			return null;
		return toResults(top)[0];
	}

	public int getDocumentCount() {
		return reader.numDocs();
	}

	/** The mean number of indexed terms per passage. */
	public double getAverageDocumentLength() {
		try {
			return (double) reader.getSumTotalTermFreq(CONTENTS) / Math.max(1, reader.getDocCount(CONTENTS));
		} catch (IOException e) {
			return Lang.error(e);
		}
	}

	protected int[] frequencies(String term) throws IOException {
		Term t = new Term(CONTENTS, term);
		return new int[] { reader.docFreq(t), (int) reader.totalTermFreq(t) };
	}

	/** The query's analyzed terms in order, and for each its {document frequency, collection frequency}. */
	public Pair<List<String>, Map<String, int[]>> getQueryTermFrequencies(String query) {
		List<String> terms = analyze(query);
		Map<String, int[]> freqs = new HashMap<>();
		try {
			for (String t : terms)
				if (!freqs.containsKey(t))
					freqs.put(t, frequencies(t));
		} catch (IOException e) {
			Lang.error(e);
		}
		return Pair.of(terms, freqs);
	}

	/**
	 * For each distinct (already analyzed) term: {document frequency, collection frequency, count
	 * of the term in terms}.
	 */
	public Map<String, int[]> getTermFrequencies(Iterable<String> terms) {
		Map<String, int[]> freqs = new HashMap<>();
		try {
			for (String t : terms) {
				int[] f = freqs.get(t);
				if (f == null) {
					int[] dfcf = frequencies(t);
					freqs.put(t, f = new int[] { dfcf[0], dfcf[1], 0 });
				}
				f[2]++;
			}
		} catch (IOException e) {
			Lang.error(e);
		}
		return freqs;
	}

	/**
	 * The BM25 score of the query for every passage whose id passes the filter (0 where no query
	 * term occurs), highest first.
	 */
	public List<Pair<String, Double>> scorePassages(String query, Predicate<Object> idFilter) {
		try {
			Map<Integer, Float> scores = new HashMap<>();
			for (ScoreDoc sd : searcher.search(query(query), Math.max(1, reader.maxDoc())).scoreDocs)
				scores.put(sd.doc, sd.score);
			Bits live = MultiBits.getLiveDocs(reader);
			List<Pair<String, Double>> result = new ArrayList<>();
			for (int d = 0; d < reader.maxDoc(); d++) {
				if (live != null && !live.get(d))
					continue;
				String id = searcher.doc(d).get(ID);
				if (idFilter.test(id))
					result.add(Pair.of(id, (double) scores.getOrDefault(d, 0f)));
			}
			result.sort((a, b) -> Double.compare(b.second, a.second));
			return result;
		} catch (IOException e) {
			return Lang.error(e);
		}
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
