package com.ibm.sai.ie.model;

import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.Span;
import com.ibm.bluej.util.common.Warnings;
import com.ibm.sai.ie.model.types.Paragraph;
import com.ibm.sai.ie.model.types.Sentence;
import com.ibm.sai.ie.model.types.Token;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/** Find instances of a term in a document that matches token sequences. 
 * Multiple tokens can be combined for a single find.
 * This can be used to find Entities that might not be found by 
 * identifying the exact characters, because of character
 * extraction problems from the original document. */
public class FlexibleTermFind implements Serializable {
	private static final long serialVersionUID = 1L;
	public static class Config extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		/** Penalty for each matched token whose case differs from the term token. */
		public double caseMismatchWeight = 0.2; 
		/** The number of tokens not in term. */
		public double tokenGapWeight = 0.3;
		/** The number of characters not in term. */
		public double charGapWeight = 0.1; // The number of characters not in term.
		/** The number of terms in a different order. */
		public double outOfOrderWeight = 0.2;
		/** The number of duplicate tokens in the term. */
		public double duplicateWeight = 0.3;
		/** The gap in tokens allowed. */
		public int maxTokenGap = 1; 	
		/** The minimum score, as a fraction of the term tokens, needed. */
		public double minTokenMatchFraction = 0.5;
		/** Whether it can match across a sentence. */
		public boolean crossSentence = false;
		/** Whether to approximate ascii encoding. */
		public boolean asciiApproxMatch = true;	
		/** Whether to remove puncuation. */
		public boolean punctuationIgnore = true;
		/** Whether to match the case of letters. */
		public boolean matchCase = false;
		/** Whether to provide debug information in the log. */
		public boolean debug = false;
	}

	public final Config config;
	protected Annotator tokenizer;

	public FlexibleTermFind(Config config, Annotator tokenizer) {
		this.config = config;
		this.tokenizer = tokenizer;
	}
	
	public FlexibleTermFind(Annotator tokenizer) {
			this.config = new Config();
			this.tokenizer = tokenizer;
	}
	
	protected String[] normalize(String[] orig) {
		String[] norm = new String[orig.length];
		for (int i=0; i < norm.length; i++) {
			String n = orig[i];
			if (config.asciiApproxMatch) n = AsciiApproximation.approximate(n);
			if (config.punctuationIgnore) n = n.replaceAll("","");
			norm[i] = n;
		}
		return norm;
	}

	public String[] lowercase(String[] toks) {
		if (config.matchCase) return toks;
		String[] itoks = new String[toks.length];
		for (int i=0; i < toks.length; i++) {
			itoks[i] = toks[i].toLowerCase();
		}
		return itoks;
	}
	
	protected void selectSpans(
			int[] matches, String[] termToks, 
			String[] textToks, List<Token> textTokens, 
			List<Span> spans) {
		BitSet matched = new BitSet(termToks.length);
		int numTermToks = 0;
		for (int termi = 0; termi < termToks.length; termi++) { 
			if (!termToks[termi].isEmpty()) numTermToks++;
		}
		for (int i=0; i < matches.length; i++) {				
			// Is it a match - if so, where is the best place to end.
			if (matches[i] != -1) {
				int totalTokenGap = 0;  // Used to score the gaps.
				int totalCharGap = 0; 
				int duplicateMatch = 0; 
				int outOfOrder = 0;  // Used to penalize out of order matches.  Also uses totalgap and duplicate
				int wrongCase = 0;
				int prevMatch = matches[i];
				int lastMatchNdx = i;
				matched.clear(); 
				double maxScore = 0;
				for (int j=i; j < matches.length && totalTokenGap <= config.maxTokenGap && matched.cardinality() < numTermToks; j++) {
					if (textToks[j].isEmpty()) continue;      // Ignore these empty strings.  They are removed Whitespace spans.
					if (matches[j] == -1) { 
						totalTokenGap++;
						totalCharGap+=textToks[j].length();
					} else {
						if (prevMatch > matches[j]) outOfOrder++;
						if (matched.get(matches[j])) duplicateMatch++;
						matched.set(matches[j]);
						if (!textToks[j].equals(termToks[matches[j]])) wrongCase++;
						prevMatch = matches[j];
						double score = matched.cardinality()  // The number tokens in term matched 
								- config.outOfOrderWeight * outOfOrder 
								- config.caseMismatchWeight * wrongCase
								- config.tokenGapWeight * totalTokenGap
								- config.charGapWeight * totalCharGap
								- config.duplicateWeight * duplicateMatch;
						if (score > maxScore) { maxScore = score; lastMatchNdx = j; }
					}
				}
				// Check whether it was sufficient.
				if (maxScore >= config.minTokenMatchFraction*numTermToks) {
					// Insert the new span.
					spans.add(new Span(textTokens.get(i).start, textTokens.get(lastMatchNdx).end));
					// Start next after the end of the last match (the loop's i++ moves past it).
					i = lastMatchNdx;			 
				}  else if (config.debug && maxScore > 0) {
					StringBuilder buf = new StringBuilder();
					for (int ci=Math.max(0,i-2); ci < Math.min(textToks.length,lastMatchNdx+3); ci++) {
						if (ci == i || ci == lastMatchNdx+1) buf.append(" | ");
						else if (buf.length()>0) buf.append(" , ");
						buf.append(textToks[ci]);
					}
					Warnings.freqWarn("FTF.NOMATCH",  5,
							"Not good enough: "+Lang.stringList(termToks, " , ")+""+buf.toString());
				}
			}
		}
	}
	
	public List<Span> match(Document doc, String term) {
		List<Span> spans = new ArrayList<Span>();
		String[] termToks = normalize(Token.tokenize(tokenizer, term));
		String[] itermToks = lowercase(termToks);
		if (!doc.hasAnnotations(Token.class)) tokenizer.process(doc);
		Class[] segments = new Class[0];
		if (!config.crossSentence) segments = new Class[] { Sentence.class, Paragraph.class };
		for (Span segment : doc.getSegmentation(segments)) { 				
			List<Token> tokens = doc.getAnnotations(Token.class,segment);
			String[] tokText = normalize(doc.toStringArray(tokens));
			String[] itokText = lowercase(tokText);
			// Do a linear search in array toks for token term; OK small sets this way.
			// Maps into removal of Whitespace array toks -> itokens.
			int[] matches = new int[tokText.length];
			for (int i=0; i < tokText.length; i++) {
				if (tokText[i].isEmpty()) {
					// Got to be in sync with tok, because needs to be able to index position
					// or else the resulting match will put spaces.
					matches[i] = -1;
				} else {
					matches[i] = Lang.linearSearch(itermToks, itokText[i]);					
				}
			}
			selectSpans(matches, termToks, tokText, tokens, spans);
		}	
		return spans;
	}
}
