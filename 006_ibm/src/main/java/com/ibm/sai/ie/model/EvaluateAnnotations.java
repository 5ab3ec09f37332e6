package com.ibm.sai.ie.model;

import com.google.common.collect.Sets;
import com.ibm.bluej.util.common.MutableDouble;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.Span;
import com.ibm.bluej.util.common.SparseVectors;
import com.ibm.bluej.util.eval.PrecisionRecallThreshold;
import com.ibm.sai.ie.model.types.Relation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class EvaluateAnnotations {
	
	private static final boolean DEBUG = false;

	public static <T extends Annotation> PrecisionRecallThreshold evaluatePairTest(
			// Corpus-level
			Iterable<Document> docs,
			// Document-level
			Class<T> annoType, String goldSource, String systemSource, 
			// Annotatio-level
			Function<T,Boolean> toInclude,
			// Pairwise Annotation level (first system, second gold)
			Function<Pair<T,T>,Boolean> systemGoldMatches,
			Function<T,Double> systemConfidence) {
		PrecisionRecallThreshold pr = new PrecisionRecallThreshold();
		List<T> gold = new ArrayList<T>();
		List<T> system = new ArrayList<T>();
		for (Document doc : docs) {
			for (T a : doc.getAnnotations(annoType)) {
				if (!toInclude.apply(a)) continue;
				if (goldSource.equals(a.source)) gold.add(a);
				if (systemSource.equals(a.source)) system.add(a);	
			}
			Map<Integer,MutableDouble> goldMatched = new HashMap<>();
			for (T s : system) {
				int gndx = 0;
				boolean matchedOne = false;
				double conf = systemConfidence.apply(s);
				for (T g : gold) {
					if (systemGoldMatches.apply(Pair.of(s,g))) {
						matchedOne = true;
						SparseVectors.setMax(goldMatched, gndx, conf);
					}
					gndx++;
				}
				if (!matchedOne) {
					// None of the gold matches this system.
					pr.addAnswered(false, conf);
				}
			}
			// For each matched gold, take the maximum system confidence and
			// add it to the PR set.			
			for (MutableDouble conf : goldMatched.values()) {
				pr.addAnswered(true, conf.value);
			}
			// For each gold not matched, it is an out of recall item.
			pr.addOutOfRecall(gold.size() - goldMatched.size());
			gold.clear();
			system.clear();
		}
		return pr;
	}

	public static <H,T extends Annotation> PrecisionRecallThreshold evaluateMatch(
			// Corpus-level
			Iterable<Document> docs,
			// Document-level
			Class<T> annoType, String gold, String system, 
			Function<T,Boolean> toInclude,
			Function<T,H> matchMapping,
			Function<T,Double> systemConfidence) {
		PrecisionRecallThreshold pr = new PrecisionRecallThreshold();
		Set<H> goldH = new HashSet<H>();
		Map<H,MutableDouble> systemConf = new HashMap<H,MutableDouble>();
		for (Document doc : docs) {
			for (T a : doc.getAnnotations(annoType)) {
				if (!toInclude.apply(a)) continue;
				H mh = matchMapping.apply(a);
				if (gold.equals(a.source)) goldH.add(mh);
				if (system.equals(a.source)) {
						double conf = systemConfidence.apply(a);
						SparseVectors.setMax(systemConf,mh,conf);
				}
			}
			// Each system answer is scored as correct if it is in gold.
			for (Map.Entry<H,MutableDouble> e : systemConf.entrySet()) {
					pr.addAnswered(goldH.contains(e.getKey()), e.getValue().value);
			}
			// For each gold not found, it is an out of recall item.
			int unmatched = Sets.difference(goldH, systemConf.keySet()).size();
			pr.addOutOfRecall(unmatched);
			systemConf.clear();
			goldH.clear();
		}
		return pr;
	}
	
	/** Assume same character span for Entity matches, otherwise use {@link #evaluatePairTest}. */
	public static <T extends Annotation> PrecisionRecallThreshold entityEvaluate(
			// Corpus-level
			Iterable<Document> docs,
			Class<T> forType, String gold, String system) {
		return evaluateMatch(docs, forType, gold, system, x -> true,
				x->new Span(x.start,x.end), b->1.0);
	}
	
	/** Assume same exact argument spans for Relation matches. */
	public static PrecisionRecallThreshold relationEvaluate(
			// Corpus-level
			Iterable<Document> docs,
			String relationType,
			String gold, String system) {
		return evaluateMatch(docs, Relation.class, gold, system, 
			x -> relationType.equals(x.relationType),
			x -> Pair.of(new Span(x.getArg1().start,x.getArg1().end),
				         new Span(x.getArg2().start,x.getArg2().end)), b->1.0);
	}

}
