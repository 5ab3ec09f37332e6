package com.ibm.research.ai.pretraining.retrieval;

import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.AtomicDouble;
import com.ibm.bluej.util.common.CollectionUtil;
import com.ibm.bluej.util.common.DenseVectors;
import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.MutableDouble;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.SecondPairComparator;
import com.ibm.bluej.util.common.Span;
import com.ibm.bluej.util.common.SparseVectors;
import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.JSONUtil;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.types.Token;
import com.ibm.sai.ie.parse.RegexTokenize;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.search.BooleanQuery;

public class FacetGeneration {
	SimpleSearcher searcher;
	Options opts;
	final int numDocuments;
	final double avgDocLen;
	FacetGeneration(Options opts) {
		this.opts = opts;
		try {
			searcher = new SimpleSearcher(opts.indexDir);
		} catch (Exception e) {Lang.error(e);}
		// These are the same k1 and b used in bm25Contribution, so the added boosts share the
		// scale of the retrieval scores.
		searcher.setBM25Similarity(opts.bm25_k1, opts.bm25_b);
		if(opts.rm3)
			searcher.setRM3Reranker();
	
		// These are read once and reused for every facet's idf and length normalisation.
		numDocuments = searcher.getDocumentCount();
		avgDocLen = searcher.getAverageDocumentLength();
	
	}
	

	List<Facet> getFacets(List<Result> results, String queryTitle, String queryBody) {
		Set<String> qterms = new HashSet(searcher.getQueryTermFrequencies(queryTitle).first);
		
		// query title terms are not used as facets
		
		
		Set<String> qBodyTerms = new HashSet(searcher.getQueryTermFrequencies(queryBody).first);
		

		// total weight for all results
		double sumResultWeight = 0;
		for(Result r : results)
			sumResultWeight += r.weight;

		Map<String,Facet> term2facet = new HashMap();
		
		for(Result r : results) {
			List<Token> tokens = r.doc.getAnnotations(Token.class);
			// Index 0 is taken as the document frequency and index 2 as the count in this result.
			// Keys are unique per result, so each facet gets at most one pair per result.
			Map<String,int[]> rterms = searcher.getTermFrequencies(Iterables.transform(tokens, t->t.lemma));
			int docLen = tokens.size();
			for(Map.Entry <String,int[]> e : rterms.entrySet()) {
				String term = e.getKey();
				// Title terms are skipped. Body terms stay candidates and are only flagged through
				// inQueryBody.
				if(qterms.contains(term))
					continue;
				int[] freqs = e.getValue();
	
				Facet f = term2facet.get(term);
				if(f==null) {
					f = new Facet(term, freqs[0], numDocuments, qBodyTerms.contains(term));
					term2facet.put(term, f);
				}
				f.resultScores.add(Pair.of(r, 
						f.bm25Contribution(opts, freqs[2],
								docLen, avgDocLen)));
			}
		}
		// This must run after every result has been scanned, because it sorts and sections the
		// complete resultScores list.
		for(Facet f : term2facet.values())
			f.setBoostScore(opts, sumResultWeight, results);
		
		List<Facet> scoredFacets = new ArrayList(term2facet.values());
		CollectionUtil.sort(scoredFacets, f1->f1.score, true);
		return scoredFacets;
	}
	
public static class Options extends PropertyStruct {
	private static final long serialVersionUID = 1L;
	public String in;
	public String indexDir;
	public int k=50;
	public int maxClauseCount = 4096;  // this is the max clause count passed to lucene BooleanQuery. we increase it from default because some of our queries might be long
	public int maxQueryTokens = 1000;  // if queries are longer, break into blocks
	public boolean rm3=false;
	public boolean onlyFirstQuerySegment=false;
	public int queryLimit=20; // max number of queries for which facets are printed
	
	public int numFacets = 5; // number of facets to generate
	public int numFacetCandidates = 30; // number of facet candidates to consider
	public double desiredFacetCoverage = 0.3; // we want our facets to grab this proportion of support
	public double desiredIDF = 5; // we want our facets to be this specific
	public double idfScoreWeight = 1.0;
	public double boostScoreWeight = 1.0;
	public double lowestRankChangedWeight=4;
	
	// this is the weight used when heuristically adding facets one at a time
	public double correlationWeight = 5; // how much we weight facets that are highly correlated with already-selected facets
	public double possibleRankIncreaseWeight = 10; // how much we weight facets that could increase relevant document rankings
	 
	public float bm25_k1=1.2f;
	public float bm25_b = 0.75f;
}

static class FacetSet {
	public Facet[] facets;
	public Options opts;
	
	public FacetSet(Options opts) {
		this.facets = new Facet[opts.numFacets];
		this.opts = opts;
	}
/**
 * We are using "boosting" to simulate the presence of a facet.  Boosting
 * will only increase the simulated rank of documents.  If that document is 
 * relevant, the rank simulates the rank that you would get after
 * a facet is applied, because the document satisfied (at least some of) the facet.
 * 
 * Returns the original, simulated and oracle mean reciprocal rank. The simulated
 * score uses the first facet that occurs in the query body; the oracle score uses
 * the best rank any facet gives a relevant document. Neither is ever below the original.
 */

	public double[] oracleScores(List<Result> results) {
	    // best ranks when retrieving using facet boosting
	    int oracleFirstHitAt = -1;
	    int originalFirstHitAt = -1;
	    for(int ri=0;ri<results.size();ri++) {
		    Result r = results.get(ri);
		    if(r.isRelevant) {
		    	if(originalFirstHitAt==-1)
		    		originalFirstHitAt = ri+1;
		    
		    	// Every facet is tried, and the best simulated rank of any relevant result is
		    	// kept. For example, rank 8 with an increase of 5 becomes 3, giving an MRR of 1/3.
		    	for(Facet f : facets) {
		    		// use maximum relevant score because cannot count on 
		    		// non-rel being relevant
		    		int frank = (ri+1) - f.rankIncreases[ri];
		    		if(oracleFirstHitAt==-1 || frank < oracleFirstHitAt)
		    			oracleFirstHitAt = frank;
		    	}
		    }
	    }
	    int simFirstHitAt = -1;
	    for(Facet f : facets) {  // if for query term, return minimally-simulated score
	    	if(!f.inQueryBody) continue;
		    for(int ri=0;ri<results.size();ri++) {
			    Result r = results.get(ri);
			    if(r.isRelevant) {
			    	int frank = (ri+1) - f.rankIncreases[ri];
			    	if(simFirstHitAt==-1 || frank < simFirstHitAt)
			    			simFirstHitAt = frank;
			    }
		    }
		    // Only the first facet that occurs in the query body is simulated. If there is none,
		    // simMRR equals the original MRR.
		    break;
	    }
	    
	    double mrr = originalFirstHitAt==-1 ? 0 : 1.0/originalFirstHitAt;
	    double simMRR = Math.max(mrr, simFirstHitAt==-1 ? 0 : 1.0/simFirstHitAt);
	    double oracleMRR = Math.max(mrr, oracleFirstHitAt == -1 ? 0 : 1.0/oracleFirstHitAt);
	    return new double[]{mrr,simMRR,oracleMRR};
	    
	}
	/**
	 * cur facet score, boost similarity, rank increases
	 */
	protected double[] scores(Facet f, int currentFacetCount, int[] possibleRankIncreases) {
    	double individualScore = f.score;
    	double boostSimilarity = 0;
    	// When no facet is chosen yet the loop does not run, so similarity stays 0 and there is no
    	// division by zero.
    	for (int sfi = 0; sfi < currentFacetCount; sfi++)
    		boostSimilarity += DenseVectors.cosine(f.resultBoosts, facets[sfi].resultBoosts) / currentFacetCount;
    
		// defined as average number ranks that the facet's boost could put relevant documents ahead of docs that are currently ranked higher
		double rankBoost = 0;
		for(int i=0;i<possibleRankIncreases.length;i++) {
			if(f.rankIncreases[i] > possibleRankIncreases[i]) {
				// rankIncreases[0] is never positive, since rank 1 cannot move up, and
				// possibleRankIncreases never drops below 0. So the division by ln(1)=0 is never
				// reached. A gain of 3 at index 9 adds 3/ln(10), about 1.30. The total is then
				// divided by n*desiredFacetCoverage, which is 15 for 50 results at 0.3.
				rankBoost += Math.min(10, (f.rankIncreases[i] - possibleRankIncreases[i]) / Math.log(i+1));
			}
		}
		// need to normalize by the total N, since a facet could have an improvement on every document
		rankBoost /= possibleRankIncreases.length * opts.desiredFacetCoverage; // may be larger than one since it could improve multiple ranks by large amt
		return new double[] {individualScore, boostSimilarity, rankBoost};
	}
	public void greedyInitialize(List<Facet> scoredFacets) {
    	// best rank increase per result over the facets chosen so far
		int[] possibleRankIncreases = new int[scoredFacets.get(0).rankIncreases.length];
		// scoredFacets must hold at least numFacets entries. Otherwise bestFacetToAdd stays -1 and
		// get(-1) throws.
		Set<Integer> alreadyPresent = new HashSet();
		while(alreadyPresent.size() < facets.length) {
			int bestFacetToAdd = -1;
			double bestFacetScore = Double.NEGATIVE_INFINITY;
			for(int fi=0;fi<scoredFacets.size();fi++) {
				if(alreadyPresent.contains(fi)) continue;
		    	double[] scores = scores(scoredFacets.get(fi),alreadyPresent.size(),possibleRankIncreases);
		    	double individualScore = scores[0];
		    	double boostSimilarity =scores[1];
		    	double rankBoost = scores[2];
		    	double score = individualScore 
						- opts.correlationWeight * boostSimilarity
						+ opts.possibleRankIncreaseWeight * rankBoost;
				if(score > bestFacetScore) {
					bestFacetScore = score;
					bestFacetToAdd = fi;
				}
			}
			// Slots are filled in selection order. toString relies on this to replay the running
			// maximum.
			facets[alreadyPresent.size()] = scoredFacets.get(bestFacetToAdd);
			alreadyPresent.add(bestFacetToAdd);
			DenseVectors.setMax(possibleRankIncreases, 
					scoredFacets.get(bestFacetToAdd).rankIncreases);
		}
	}
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
    	// This replays the greedy running maximum so each printed score matches the one seen when
    	// the facet was chosen.
    	int[] possibleRankIncreases = new int[facets[0].rankIncreases.length];
		for(int fi=0;fi<facets.length;fi++) {
			buf.append(((facets[fi].inQueryBody ? "*" : "")+facets[fi].term+" / "+facets[fi].surfaceTerm+": "));
			buf.append(Arrays.toString(scores(facets[fi],fi,possibleRankIncreases))).append(" maxRelevantBoost: "+Lang.dblStr(facets[fi].maxRelevantBoost)).append(" rankIncreases: "+facets[fi].rankIncreasesString()).append('\n');
			DenseVectors.setMax(possibleRankIncreases,facets[fi].rankIncreases);
		}
		return buf.toString();
	}
}

static class Facet {
	public final String term;
	public final int docFreq;
	public final double idf;
	public final ArrayList<Pair<Result,Double>> resultScores;
	public String surfaceTerm;
	public Set<String> snippets;
	public double[] resultBoosts;
	public int[] rankIncreases;
	public final boolean inQueryBody;
	public int lowestRankChanged; // does it significantly change the paper ranking
	public double boostScore;
	public double score;
	public double firstSectionAvg;
	public double secondSectionAvg;
	public int inResultCount;
	public double maxRelevantBoost;
	
	public Facet(String term, int docFreq, int numDocuments, boolean inQueryBody) {
		this.term = term;
		this.docFreq = docFreq;
		this.resultScores = new ArrayList();
		// This is the BM25 idf. With N=1000 and df=10 it is ln(990.5/10.5), about 4.55. It goes
		// negative once a term is in more than half the documents.
		this.idf = Math.log((numDocuments - docFreq + 0.5) / (docFreq + 0.5));
		this.inQueryBody = inQueryBody;
	}
	
	
	List<Facet> multiwordFacets() {
		Map<String,Facet> subfacets = new HashMap();
		
		for(Pair<Result,Double> rs : resultScores) {
			Result r = rs.first;
			List<Token> tokens = r.doc.getAnnotations(Token.class);
			for(int ti=0;ti<tokens.size();ti++) {
				if(term.equals(tokens.get(ti).lemma)) {
					
				}
			}
		}
		return null;
	}
	
	
	public void setAsCandidate(List<Result> results, SimpleSearcher searcher, String query) {
		Map<String,MutableDouble> surfaceForms = new HashMap();
		
		// get the actual word that they used in the result
		snippets = new HashSet();
		for(Pair<Result,Double> rb : resultScores) {
			Result r = rb.first;
			String snippet = null;
			List<Token> tokens = r.doc.getAnnotations(Token.class);
			for(int ti=0;ti<tokens.size();ti++) {
				if(term.equals(tokens.get(ti).lemma)) {
					SparseVectors.increase(surfaceForms, tokens.get(ti).coveredText(r.doc), r.weight);
					if(snippet==null) {
						// The snippet spans up to five tokens on each side of the first match,
						// clipped to the document.
						int start = tokens.get(Math.max(0,ti-5)).start;
						int end = tokens.get(Math.min(tokens.size()-1,ti+5)).end;
						snippet = r.doc.text.substring(start,end).replaceAll("\\s+"," ");
					}
				}
			}
			// At most five snippets are kept, and duplicates collapse in the set.
			if(snippet!=null && snippets.size() < 5)
				snippets.add(snippet);
		}
		
		// The surface form is the covered text with the greatest summed result weight.
		this.surfaceTerm = SparseVectors.maxKey(surfaceForms);
		// Results without the term keep a zero boost. These vectors feed the cosine similarity in
		// FacetSet.scores.
		this.resultBoosts = new double[results.size()];
		for(Pair<Result,Double> rs : resultScores)
			resultBoosts[rs.first.rank-1]=rs.second;
		
	}
	
	public void setBoostScore(Options opts, double sumResultWeight, List<Result> results) {
		SecondPairComparator.sortR(resultScores);
		// With a total weight of 10 and coverage 0.3, the first section covers the strongest
		// boosts until 3.0 of result weight has been passed.
		double firstSectionLen = sumResultWeight * opts.desiredFacetCoverage;
		double runningResultWeight = 0;
		firstSectionAvg = 0; 
		secondSectionAvg = 0;
		Map<Result,Double> result2newScore = new HashMap();
		for(Pair<Result,Double> rs : resultScores) {
			// The test comes before the weight is added, so the result that crosses the boundary
			// still counts in the first section.
			if(runningResultWeight < firstSectionLen) 
				firstSectionAvg += rs.second;
			else 
				secondSectionAvg += rs.second;
			runningResultWeight += rs.first.weight;
			result2newScore.put(rs.first, rs.first.score+rs.second);
			if(rs.first.isRelevant)
				maxRelevantBoost = Math.max(maxRelevantBoost, rs.second);
		}
		// Both averages divide by result weight, not by count. Results without the term add
		// nothing to the sums but still count in the second section's weight.
		firstSectionAvg /= firstSectionLen;
		secondSectionAvg /= (sumResultWeight - firstSectionLen);
		boostScore = firstSectionAvg - secondSectionAvg;
		inResultCount = resultScores.size(); 
		List<Pair<Result,Double>> resultNewScores = new ArrayList();
		// Results that contain the term are rescored as the original score plus this term's BM25
		// contribution. The rest keep their score, which simulates adding the term to the query.
		for(Result r : results)
			resultNewScores.add(Pair.of(r,Lang.NVL(result2newScore.get(r), r.score)));
		
		SecondPairComparator.sortR(resultNewScores);
		
		// calculated a rank increase for every result
		rankIncreases = new int[results.size()];
		// Indexing by r.rank-1 requires ranks to be 1..n and to match the list positions. A
		// positive value means the result moved up.
		for(int rank=0;rank<resultNewScores.size(); rank++) {
			Result r = resultNewScores.get(rank).first;
				rankIncreases[r.rank-1] = r.rank-(rank+1);
		}
    	// This records the deepest new rank reached by any result that moved up. It stays 0 when
    	// nothing moves.
    	for(int ri=0; ri<rankIncreases.length; ri++)
    		if(rankIncreases[ri] > 0 && ri+1-rankIncreases[ri] > lowestRankChanged)
    			lowestRankChanged = ri+1-rankIncreases[ri];
		    
		// combine idf closeness, boost score and lowest changed rank into the "score"
		score = opts.idfScoreWeight * -Math.pow(opts.desiredIDF-idf,2)
				+ opts.boostScoreWeight * boostScore
				+ opts.lowestRankChangedWeight / (1+lowestRankChanged);
	}
	/**
	 * BM25 contribution of this term for one document
	 */
	public double bm25Contribution(Options opts, int countInDocument, int docLen, double avgDocLen) {
		double tf_numer = countInDocument * (opts.bm25_k1+1);
		// This is the BM25 term-frequency saturation. With count 2, k1=1.2, b=0.75 and docLen
		// equal to avgDocLen, it gives 4.4/3.2 = 1.375, which is then scaled by idf.
		double tf_denom = countInDocument + opts.bm25_k1 * (1.0f-opts.bm25_b + opts.bm25_b * docLen / avgDocLen);
		double contrib = idf * (tf_numer / tf_denom);
		return contrib;
	}
	
	@Override
	public String toString() {
		return (inQueryBody ? "*" : "") + term + " / "+surfaceTerm+" | score:"+Lang.dblStr(score)
				+", idf:"+ Lang.dblStr(idf)+", inResultCount:"+inResultCount 
				+", boostScore:"+ Lang.dblStr(boostScore)+" ("+Lang.dblStr(firstSectionAvg)+"-"+Lang.dblStr(secondSectionAvg)+")"
				+", lowestRankChanged: "+ lowestRankChanged
				+", maxRelevantBoost: "+Lang.dblStr(maxRelevantBoost)
				+"\n    "+Lang.stringList(snippets,"\n    ");
	}
	public String rankIncreasesString() {
		StringBuffer buf = new StringBuffer();
		for(int r=0;r<rankIncreases.length;r++) 
			if(rankIncreases[r]>0)
				buf.append(" "+(r+1)+": +"+rankIncreases[r]);
		return buf.toString();
	}
		   
}


static class Result {
	public final Document doc;
	public final int rank;
	public final double score;
	public final double weight;  // some sort of weight for the relevancy of the result
	public final boolean isRelevant;
	
	public Result(SimpleSearcher.Result r, Annotator pipeline, int rank, boolean isRelevant) {
		if(rank < 1) throw new IllegalArgumentException();
		this.doc = new Document(r.docid, r.content);
		
		pipeline.process(doc);
		this.rank = rank;
		this.score = r.score;
		// Weight falls by a factor of 0.7 per power of 5.1 in rank. Ranks 1-5 get 1.0, ranks 6-26
		// get 0.7, and ranks 27-132 get 0.49, because 5.1^2 is 26.01 and 5.1^3 is about 132.7.
		this.weight = Math.pow(0.7, Math.floor(Math.log(rank) /Math.log(5.1)));
		this.isRelevant = isRelevant;
		
	}
}

static class LuceneTokenizer implements Annotator {
	private static final long serialVersionUID = 1L;
	protected Analyzer analyzer;

	@Override
	public void initialize(Properties config) {
		analyzer = new EnglishAnalyzer();
	}

	@Override
	public void process(Document doc) {
		
		// keep the pos of the original tokens, keyed by span, for the new tokens
		Map<Span,String> pos = new HashMap();
		for(Token t : doc.getAnnotations(Token.class))
			pos.put(new Span(t), t.pos);
		doc.removeAnnotations(Token.class);
		
		try {
			TokenStream tokenStream = analyzer.tokenStream(null, new StringReader(doc.text));
			CharTermAttribute cattr = tokenStream.addAttribute(CharTermAttribute.class);
			OffsetAttribute offset = tokenStream.addAttribute(OffsetAttribute.class);
			// The TokenStream contract requires reset before incrementToken, and end and close
			// after the last token.
			tokenStream.reset();
			while (tokenStream.incrementToken()) {
				if(cattr.toString().length()==0) continue; // skip empty terms
				Token t = new Token("LuceneTokenizer",offset.startOffset(), offset.endOffset());
				t.lemma = cattr.toString();
				// The part of speech carries over only when a Lucene token's span exactly matches
				// an original token. Otherwise it is null.
				t.pos = pos.get(new Span(t));
				doc.addAnnotation(t);
			}
			tokenStream.end();
			tokenStream.close();
		} catch (IOException e) {
			Lang.error(e);
		}
	}
	
}


	
void process() {
	/*
	 * Lucene Token iterator	
	 */
	Annotator resultProcess = new Pipeline(new LuceneTokenizer());
	Properties config = new Properties();
	config.setProperty("lemma","False");
	resultProcess.initialize(config);
	
	/*
	 * must segment the query str
	 */
	Annotator segmenter = new Pipeline(
	        new RegexTokenize());
	segmenter.initialize(new Properties());
	
	
	PeriodicChecker report = new PeriodicChecker(100);
	BlockingThreadedExecutor threads = new BlockingThreadedExecutor(5);
	AtomicDouble sumOriginalScore=new AtomicDouble(0);
	AtomicDouble sumOracleScore=new AtomicDouble(0);
	AtomicDouble sumSimulatorScore=new AtomicDouble(0);
	int questionCount=0;
	
	for(final String line : FileUtil.getLines(opts.in)) {
		questionCount++;
		if(report.isTime()) System.out.println("On question "+questionCount);
		final QueryDoc q = JSONUtil.fromJSON(line, QueryDoc.class);
		// The title ends at the first blank line. Without one, the whole text is the title and the
		// body is empty.
		final int titleEnd = q.contents.indexOf("\n\n");
		final String qtitle = (titleEnd==-1) ? q.contents : q.contents.substring(0, titleEnd);
		final String qbody = (titleEnd==-1) ? "" : q.contents.substring(titleEnd+2);
		threads.execute(()->{
			final Set<String> relevantDocIds = q.relevant_docids==null ? Collections.emptySet() : new HashSet(Arrays.asList(q.relevant_docids));
			final List<SimpleSearcher.Result> results = new ArrayList();
			
			try {
				Document doc = new Document(qtitle);
				segmenter.process(doc);
				int startToken = 0;
				List<Token> tokens = doc.getAnnotations(Token.class);
				// Only the title is searched. Windows of maxQueryTokens advance by half that
				// amount. With 1000 and 2500 tokens, windows start at tokens 0, 500, 1000 and
				// 1500, then a tail from 2000 to the end.
				if (!tokens.isEmpty())
				do {
					String query = null;
					if(tokens.size() - startToken < opts.maxQueryTokens) {
						query = doc.text.substring(tokens.get(startToken).start);
						startToken = tokens.size();
					} else {
						query = doc.text.substring(tokens.get(startToken).start,tokens.get(startToken+opts.maxQueryTokens-1).end);
						startToken+=(opts.maxQueryTokens/2);
					}
					SimpleSearcher.Result[] rs = searcher.search(query, opts.k);
					results.addAll(Arrays.asList(rs));
  				} while(startToken < tokens.size() && !opts.onlyFirstQuerySegment);
			} catch (IOException e) {
				Lang.error(e);
			}
		
			// signum keeps differences below 1.0 from truncating to 0, which would make distinct
			// scores look equal.
			results.sort(new Comparator<SimpleSearcher.Result>(){
				@Override
				public int compare(SimpleSearcher.Result r1, SimpleSearcher.Result r2) {
					return (int)Math.signum(r2.score - r1.score);
				}
			});
			// a doc may be retrieved by several query segments; keep its best-scored entry
			Set<String> uniqDocIds = new HashSet();
			// Results are sorted descending, so the first entry kept for each docid is its
			// highest-scored one.
			for(Iterator<SimpleSearcher.Result> iter = results.iterator(); iter.hasNext() ;) {
				if(!uniqDocIds.add(iter.next().docid))
					iter.remove();
			}
			
			boolean hasRecall = false;
			for(SimpleSearcher.Result r : results) {
				// Anything after the first ':' is dropped before matching relevant ids.
				String docId = r.docid.indexOf(':')==-1 ? r.docid : r.docid.substring(0,r.docid.indexOf(':'));
				if(relevantDocIds.contains(docId))
					hasRecall=true;
			}
			// These questions still count in questionCount, so they add zero to every averaged
			// MRR.
			if(!hasRecall)
				return;
			List<Result> tokenizedResults = new ArrayList();
			for(int ri=0;ri<results.size();ri++) {
				String docId = results.get(ri).docid;
				if(docId.indexOf(':')!=-1)
					docId = docId.substring(0,docId.indexOf(':'));
				// Ranks are 1-based positions after deduplication.
				Result r = new Result(results.get(ri), resultProcess, ri+1,
						relevantDocIds.contains(docId)
					);
				tokenizedResults.add(r);
			}
			
			List<Facet> scoredFacets = getFacets(tokenizedResults, qtitle, qbody);
			if(scoredFacets.size() > opts.numFacetCandidates)
				scoredFacets = scoredFacets.subList(0,opts.numFacetCandidates);
		
			// This must run before greedyInitialize, which reads resultBoosts. rankIncreases were
			// already set in getFacets.
			for(int i=0;i<scoredFacets.size();i++)
				scoredFacets.get(i).setAsCandidate(tokenizedResults, searcher, qtitle);
			
			// now choose optimal choice of facets
			FacetSet facetSet = new FacetSet(opts);
			
			// naive approach
			facetSet.greedyInitialize(scoredFacets);
			
			double[] oracleScores = facetSet.oracleScores(tokenizedResults);
			// AtomicDouble lets the five worker threads accumulate totals without a lock.
			sumOriginalScore.addAndGet(oracleScores[0]);
			sumSimulatorScore.addAndGet(oracleScores[1]);
			sumOracleScore.addAndGet(oracleScores[2]);
			
			if(opts.queryLimit > report.checkCount()) 
				synchronized(System.out) {
					System.out.println("\n===========================\nQuery: "+q.contents);
					for(int i=0; i<scoredFacets.size() && i<10; i++)
						System.out.println("  "+scoredFacets.get(i));
					System.out.println("Facet Set ("+DenseVectors.toString(oracleScores)+"):");
					System.out.println(facetSet);
				}
			
		});
	}
	threads.awaitFinishing();
	System.out.println("scores original MRR "+(sumOriginalScore.get()/questionCount)+" simulator MRR "+(sumSimulatorScore.get()/questionCount)+" oracle MRR "+(sumOracleScore.get()/questionCount));
	try {
		searcher.close();
	} catch (Exception e) {}


}
public static void run(Options opts) {
	FacetGeneration facetGeneration=new FacetGeneration(opts);
	facetGeneration.process();
}
public static void main(String[] args) throws Exception {
	Options opts = new Options();
	opts.fromCommandLine(args);
	System.setProperty("org.apache.lucene.maxClauseCount", Integer.toString(opts.maxClauseCount));
	// The limit is raised before any search, because long query windows can exceed the default
	// clause count.
	BooleanQuery.setMaxClauseCount(opts.maxClauseCount);
	run(opts);
}

}
