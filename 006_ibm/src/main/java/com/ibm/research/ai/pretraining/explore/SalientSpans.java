/*
 * Runs text through an annotation pipeline (paragraphs, sentences, tokens, part-of-speech tags,
 * chunks, named entities) and returns character spans taken from term and entity annotations whose
 * length lies within the configured bounds. Overlapping candidates are pruned to a longest
 * non-overlapping set, and each survivor is then widened to whole-word boundaries. The pipeline is
 * built and initialized once in the constructor, and every later call reuses it.
 */
package com.ibm.research.ai.pretraining.explore;

import com.ibm.bluej.util.common.OverlappingSpans;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.Span;
import com.ibm.sai.ie.model.Annotation;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.ResettingAnnotator;
import com.ibm.sai.ie.model.types.Entity;
import com.ibm.sai.ie.model.types.TermAnnotation;
import com.ibm.sai.ie.parse.ClearNLPNER;
import com.ibm.sai.ie.parse.ClearNLPPOS;
import com.ibm.sai.ie.parse.ClearNLPTokenize;
import com.ibm.sai.ie.parse.OpenNLPSentence;
import com.ibm.sai.ie.parse.PatternChunk;
import com.ibm.sai.ie.parse.RegexParagraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class SalientSpans {
	public static class Options extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		public int minBlankLength = 4;
		public int maxBlankLength = 30;
	}

	final Options opts;
	final Annotator anno;

    public SalientSpans(Options opts) {
    	this.opts = opts;

    	this.anno = new Pipeline(
    			new ResettingAnnotator(),
    			new RegexParagraph(),
    			new OpenNLPSentence(),
    			new ClearNLPTokenize(),
    			new ClearNLPPOS(),
    			new PatternChunk(),
    			new ClearNLPNER());
    	// The annotators are initialized with empty Properties, so none of them receives any
    	// configuration.
    	anno.initialize(new Properties());
    }

	@SuppressWarnings("unchecked")
	protected Class<? extends Annotation>[] termClasses = new Class[] {TermAnnotation.class, Entity.class};

	/**
	 * The length filter runs before overlap pruning, so a span outside the bounds can never
	 * suppress a shorter overlapping one. Widening runs after the filter, so a returned span can
	 * be longer than maxBlankLength.
	 */
	public List<Span> annotateAndGetSalientSpans(Document doc) {
		anno.process(doc);
		List<Span> allTerms = new ArrayList<>();
		// Each kept annotation is copied with new Span(s), so the in-place widening below changes
		// only these copies and not the document's annotations.
		for (Class<? extends Annotation> tc : termClasses)
			for (Span s : doc.getAnnotations(tc))
				if (s.length() >= opts.minBlankLength && s.length() <= opts.maxBlankLength)
					allTerms.add(new Span(s));
		// drop overlapping spans, keeping the longest
		Set<Span> toRemove = OverlappingSpans.spansToRemoveForLongestNonOverlapping(allTerms);
		allTerms.removeIf(s -> toRemove.contains(s));
		
		
		// extend each span to cover whole words
		for (Span s : allTerms) {
			// Example: in the text "unbelievable", a span over "believ" (2..8) moves its start
			// back to 0 and its end forward to 12.
			while (s.start > 0 && Character.isLetterOrDigit(doc.text.charAt(s.start-1)))
				s.start--;
			while (s.end < doc.text.length() && Character.isLetterOrDigit(doc.text.charAt(s.end)))
				s.end++;
		}
		return allTerms;
	}
	
	public List<Span> getSalientSpans(String text) {
		// The document is built with a null id; only its text is used by the annotators and the
		// widening step.
		Document doc = new Document(null, text);
		return annotateAndGetSalientSpans(doc);
	}
}
