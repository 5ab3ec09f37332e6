/*
 * Builds cloze-style pretraining instances from table rows. Each input line is a table, and each
 * row becomes a "header: value | ..." document whose cell values are chunks; the row text is used
 * as a BM25 query. In a retrieved passage, a cell value counts as an answer when its normalized
 * text occurs there and the passage score minus that value's term contributions lies within
 * [minBM25, maxBM25]. The first passage with such a value gives a positive instance with that
 * value blanked. Passages without one may instead give a negative instance with a random entity
 * blanked, and shared counters cap the negative fraction.
 */
package com.ibm.research.ai.pretraining.explore;

import com.google.common.collect.Iterables;
import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.MutableDouble;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.RandomUtil;
import com.ibm.bluej.util.common.SparseVectors;
import com.ibm.bluej.util.parallel.PollingThreadedExecutor;
import com.ibm.research.ai.pretraining.retrieval.SimpleSearcher;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.JSONUtil;
import com.ibm.sai.ie.model.JsonlInstanceWriter;
import com.ibm.sai.ie.model.TextNormalize;
import com.ibm.sai.ie.model.types.Chunk;
import com.ibm.sai.ie.model.types.Token;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TablePretrain {
	public static class Options extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		public String in;
		public String out;
		public String indexDir;
		public int k = 50; // number of retrieved passages
		
		// BM25 parameters
		public float bm25_k1 = 1.2f;
		public float bm25_b = 0.75f;

		// min and max BM25 of a passage (excluding answer)
		public float minBM25 = 10;
		public float maxBM25 = 75;
		
		/**
		 * These normers are applied to both cell values and passages, so matching ignores case and
		 * punctuation.
		 */
		public TextNormalize.Normer[] normers = {TextNormalize.Normer.lowercase, TextNormalize.Normer.nonWordToSpace, TextNormalize.Normer.whitespaceToSingle};

		// maximum fraction of negative instances
		public double fractionNegative = 0.5; 
	}
	
	/**
	 * Use {@link #toDocument(int)} to convert to Document
	 */
	public static class Table {
		public String table_id;
		public String[] header;
		public String[][] rows;
		
		/**
		 * Example: header [Name, Age] and row [Bob, 42] give "Name: Bob | Age: 42", with chunks at
		 * 6..9 and 17..19. The row must have at least header.length cells.
		 */
		public Document toDocument(int rowNum) {
			List<Chunk> chunks = new ArrayList<>();
			StringBuilder text = new StringBuilder();
			for (int ci=0; ci < header.length; ci++) {
				if (text.length() > 0)
					text.append(" | ");
				text.append(header[ci]+": ");
				int start = text.length();
				text.append(rows[rowNum][ci]);
				int end = text.length();
				chunks.add(new Chunk(null, start, end, null));
			}
			
			Document doc = new Document(table_id, text.toString());
			for (Chunk c : chunks)
				doc.addAnnotation(c);
			return doc;
		}
	}
	
	protected static Pair<String,int[]> normalizeWithOffsetCorrect(String input) {
		// The output has at most one leading space, one character per input character, and one
		// trailing space, so 2+length slots are enough for the map from output index to input
		// index.
		int[] normToOrig = new int[2+input.length()];
		StringBuilder buf = new StringBuilder();
		
		normToOrig[buf.length()] = 0;
		buf.append(' ');

		boolean lastIsWhitespace = true;
		for (int i=0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only ASCII letters, digits and '_' are kept (lowercased). Every other run of
			// characters becomes one space. Example: "Hi, there!" becomes " hi there ", where
			// output index 1 maps to 0 ('H') and the final space maps to 9 ('!').
			if (c == '_' || (c >= 'a' && c <= 'z') ||
			    (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				normToOrig[buf.length()] = i;
				buf.append(Character.toLowerCase(c));
				lastIsWhitespace = false;
			} else if (!lastIsWhitespace) {
				normToOrig[buf.length()] = i;
				buf.append(' ');
				lastIsWhitespace = true;
			}
		}
		if (!lastIsWhitespace) {
			// The added trailing space maps to the last input character.
			normToOrig[buf.length()] = input.length()-1;
			buf.append(' ');
		}
		
		return Pair.of(buf.toString(), normToOrig);
	}
	
	Options opts;
	SimpleSearcher searcher;
	final int numDocuments;
	final double avgDocLen;
    final Annotator tokenizer; 

	public TablePretrain(Options opts) {
		this.opts = opts;
		try {
			this.searcher = new SimpleSearcher(opts.indexDir);
		} catch (Exception e) {
			Lang.error(e);
		}
		this.searcher.setBM25Similarity(opts.bm25_k1, opts.bm25_b);
		// Corpus statistics are cached once here for the per-term BM25 calculation below.
		this.numDocuments = searcher.getDocumentCount();
		this.avgDocLen = searcher.getAverageDocumentLength();

		this.tokenizer = new LuceneTokenizer();
	}
	
	/**
	 * Example: with k1=1.2, b=0.75, one occurrence and a document of average length, tf_numer=2.2
	 * and tf_denom=2.2, so the contribution equals idf.
	 */
	double bm25Contribution(double idf, int countInDocument, int docLen) {
		double tf_numer = countInDocument * (opts.bm25_k1 + 1.0);
		double tf_denom = countInDocument + opts.bm25_k1 * (1 - opts.bm25_b + opts.bm25_b * docLen / avgDocLen);
		double contrib = idf * (tf_numer / tf_denom);
		return contrib;
	}
	
	static double idf(int numDocuments, int docFreq) {
		// The floor of 0.001 stops terms found in half or more of the documents from giving zero
		// or negative weight. Example: N=1000 and df=9 give log(991.5/9.5), which is about 4.65.
		return Math.max(0.001, Math.log(  ((numDocuments - docFreq + 0.5) / (docFreq + 0.5))  ));
	}
	
	public static class Instance {
		public String id;
		public String queryWithBlank;
		public String row;
		public boolean hasAnswer;
	}
	
	/**
	 * These counters are shared by all worker threads, so they are atomic.
	 */
	final AtomicInteger positiveCount = new AtomicInteger(0);
	final AtomicInteger negativeCount = new AtomicInteger(0);
	
	public void generatePretraining() {
		JsonlInstanceWriter<Instance> writer = new JsonlInstanceWriter<>(new File(opts.out));
		// Each table line is one task on three worker threads, and all tasks share the writer,
		// searcher and tokenizer.
		PollingThreadedExecutor threads = new PollingThreadedExecutor(3);
		for (String line : FileUtil.getLines(opts.in)) {
			threads.execute(() -> {
				Table table = JSONUtil.fromJSON(line, Table.class);
				for (int ri=0; ri < table.rows.length; ri++) {
					Document row = table.toDocument(ri);
					try {
						SimpleSearcher.Result[] results = searcher.search(row.text, opts.k);
						Instance inst = queryForRow(row, Arrays.asList(results));
						if (inst != null) {
							inst.id = table.table_id + ":" + ri;
							writer.write(inst);
						}
					} catch (IOException ioe) {
						Lang.error(ioe);
					}
				}
			});
		}
		// The method waits for all tasks before closing the writer, so no task writes after the
		// writer is closed.
		threads.awaitFinishing();
		writer.close();
	}

    /**
     * The passage with the first whole-word occurrence of the answer (compared normalized) replaced
     * by [BLANK]; null if the answer does not occur.
     */
    public String makeBlank(String orig, String answerTerm) {
    	String answer = normalizeWithOffsetCorrect(answerTerm).first;
    	Pair<String,int[]> text = normalizeWithOffsetCorrect(orig);
    	// Both normalized strings start with a space and end with a space, so a match can only
    	// cover whole words. An empty or all-punctuation answer trims to empty and returns null.
    	int ndx = answer.trim().isEmpty() ? -1 : text.first.indexOf(answer);
    	if (ndx == -1)
    		return null;
    	// ndx is the leading space, so ndx+1 is the first answer character and ndx+length-2 is the
    	// last. Example: for "The Paris Hotel" and "paris", ndx=4, start=map[5]=4 and
    	// end=map[9]+1=9, which gives "The [BLANK] Hotel".
    	int start = text.second[ndx + 1], end = text.second[ndx + answer.length() - 2] + 1;
    	return orig.substring(0, start) + SQuADFormat.BLANK_TOKEN + orig.substring(end);
    }
	
	/**
	 * Matches runs of capitalized words, numbers with inner commas or dots, or single digits.
	 */
	Pattern entityLike = Pattern.compile("\\b(\\p{Lu}[\\p{L}\\p{N}'-]*(\\s+\\p{Lu}[\\p{L}\\p{N}'-]*)*|\\p{N}[\\p{N},.]*\\p{N}|\\p{N})\\b");
	    
	/**
	 * The passage with one randomly chosen entity-like span (a run of capitalized words or a number)
	 * replaced by [BLANK]; null if it has none.
	 */
	public String randomEntityBlank(String orig) {
		List<int[]> spans = new ArrayList<>();
		Matcher m = entityLike.matcher(orig);
		while (m.find())
			spans.add(new int[] { m.start(), m.end() });
		if (spans.isEmpty())
			return null;
		int[] s = RandomUtil.randomMember(spans);
		return orig.substring(0, s[0]) + SQuADFormat.BLANK_TOKEN + orig.substring(s[1]);
	}
	
	Pattern nonWord = Pattern.compile("\\W+");
	
	List<Pair<String,Token>> normalize(List<Token> tokens) {
		List<Pair<String,Token>> normed = new ArrayList<>();
		for (Token t : tokens) {
			// Tokens whose lemma is made only of non-word characters are dropped, and the others
			// are kept with their lowercased lemma.
			if (nonWord.matcher(t.lemma).matches())
				continue;
			normed.add(Pair.of(t.lemma.toLowerCase(), t));
		}
		return normed;
	}
	
	int find(List<Pair<String,Token>> sequence, List<Pair<String,Token>> subseq) {
		// Returns the first index where the strings of subseq appear in order. An empty subseq
		// matches at 0, and a subseq longer than the sequence gives -1.
		for (int start=0; start <= sequence.size() - subseq.size(); start++) {
			boolean matches = true;
			for (int i=0; i < subseq.size(); i++)
				if (!sequence.get(start+i).first.equals(subseq.get(i).first)) {
					matches = false;
					break;
				}
			if (matches)
				return start;
		}
		return -1;
	}

	public Instance queryForRow(Document row, List<SimpleSearcher.Result> results) {
		// The row is tokenized so that its cells have Token annotations for the per-cell lookup
		// below.
		this.tokenizer.process(row);
		
		// find the matching table values normalized
		List<String> normalizedCellValues = new ArrayList<>();
		List<Chunk> cellValueSpans = row.getAnnotations(Chunk.class);
		for (Chunk c : cellValueSpans) {
			// The space padding stops a value from matching inside a longer word; for example, "
			// 42 " is not found in " 1420 ".
			String answer = " "+TextNormalize.normalize(c.coveredText(row), opts.normers).trim()+" ";
			normalizedCellValues.add(answer);
		}
		
		for (SimpleSearcher.Result r : results) {
			Document rdoc = new Document(null, r.content);
			this.tokenizer.process(rdoc);
			List<Token> tokens = rdoc.getAnnotations(Token.class);
			Map<String,int[]> rterms = searcher.getTermFrequencies(Iterables.transform(tokens, tok -> tok.lemma));
			
			Map<String,MutableDouble> termBM25s = new HashMap<>();
			for (Map.Entry<String,int[]> e : rterms.entrySet()) {
				String term = e.getKey();
				// 0: df, 1: cf (within index), 2: tf (within document)
				int[] freqs = e.getValue();
				int docFreq = freqs[0];
				int countInDocument = freqs[2];

				double idf = idf(numDocuments, docFreq);
				// The document length is the passage's token count, including punctuation tokens.
				double termBM25 = bm25Contribution(idf, countInDocument, tokens.size());
				termBM25s.put(term, new MutableDouble(termBM25));
			}

	    	double fullBM25 = r.score;
	    	String rtextNorm = " "+TextNormalize.normalize(rdoc.text, opts.normers)+" ";
	    	List<Integer> validCellValues = new ArrayList<>();
	    	for (int ci=0; ci < normalizedCellValues.size(); ci++)
	    		if (rtextNorm.indexOf(normalizedCellValues.get(ci)) != -1) {
	    			// find the cell value bm25 contribution
	    			double answerBM25Contribution = 0;
	    			for (Token t : row.getAnnotations(Token.class, cellValueSpans.get(ci)))
	    				answerBM25Contribution += SparseVectors.getDefaultZero(termBM25s, t.lemma);
	    			// The full score minus the answer tokens' contributions approximates the
	    			// passage's score without the answer. Example: a score of 40 with 12 from the
	    			// answer leaves 28, which is inside the default bounds of [10, 75]. Absent
	    			// lemmas add 0.
	    			double bm25 = fullBM25 - answerBM25Contribution;
	    			if (bm25 >= opts.minBM25 && bm25 <= opts.maxBM25)
	    				validCellValues.add(ci);
	    		}

	    	if (validCellValues.isEmpty()) {
	    		double negs = negativeCount.get();
	    		// Example: with 30 positives and 20 negatives the fraction is 0.4, so a negative
	    		// is allowed with a 10% chance. Before any instance exists the fraction is
	    		// 0/0=NaN, the comparison is false, and so negatives only start after a positive.
	    		if (negs/(positiveCount.get() + negs) < opts.fractionNegative && Math.random() < 0.1) {
		    		String queryWithBlank = randomEntityBlank(r.content);
			    	if (queryWithBlank != null) {
			    		negativeCount.addAndGet(1);
			    		Instance inst = new Instance();
			    		inst.row = row.text;
			    		inst.hasAnswer = false;
			    		inst.queryWithBlank = queryWithBlank;
			    		return inst;
			    	}
	    		}
	    	} else {
	    		Chunk cellValue = cellValueSpans.get(RandomUtil.randomMember(validCellValues));
		    	// makeBlank uses its own ASCII-only normalization, which can differ from the
		    	// normers. If it finds nothing, this passage gives no instance and the next one is
		    	// tried.
		    	String queryWithBlank = makeBlank(r.content, cellValue.coveredText(row));
		    	if (queryWithBlank != null) {
		    		positiveCount.addAndGet(1);
		    		Instance inst = new Instance();
		    		inst.row = row.text;
		    		inst.hasAnswer = true;
		    		inst.queryWithBlank = queryWithBlank;
		    		return inst;
		    	}
	    	}
		}
		
		// No passage gave an instance, so the caller writes nothing for this row.
		return null;
	}
}
