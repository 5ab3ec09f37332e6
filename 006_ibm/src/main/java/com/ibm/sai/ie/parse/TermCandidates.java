package com.ibm.sai.ie.parse;

import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.Sentence;
import com.ibm.sai.ie.model.types.TermAnnotation;
import com.ibm.sai.ie.model.types.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Use POS tags to select candidate terms.
 * 
 */
public class TermCandidates implements Annotator {
	private static final long serialVersionUID = 1L;
	
	public static final String SOURCE = TermCandidates.class.getSimpleName();

	Pattern posPat;
	
	/**
	 * Configuration options.
	 */
	public static class Options extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		/** Maximum length (in tokens) of a candidate. Default 8 */
		public int maxTermLen = 8;
		public int minTermLen = 2;
		/**
		 * Runs of adjectives and nouns ending in a noun, with at most one noun-preposition pair
		 * inside, e.g. "JNN" or "NPN".
		 */
		public String termPOSPattern = "([JN]+|([JN]*(NP)?)[JN]*)N";
		public boolean includeSource = false;
		public boolean regularSentenceOnly = true;
		public boolean requireUppercase = false;
	};
	
	Options opts;
	
	/**
	 * Initialize options and POS pattern.
	 */
	@Override
	public void initialize(Properties config) {
		opts = new Options();
		opts.fromProperties(config);
		posPat = Pattern.compile(opts.termPOSPattern);
	}
	
	/**
	 * Translate POS tags into single character representations.
	 * 
	 * @param pos PTBL POS tag.
	 * @return Single character POS tag.
	 */
	static char translatePOS(String pos) {
		if (pos.equals("IN")) return 'P';
		if (pos.startsWith("NN")) return 'N';
		if (pos.charAt(0) == 'J') return 'J';
		return 'X';
	}
	
	
	/**
	 * Rejects sentences where capitalized tokens (after the first) outnumber lowercase ones.
	 */
	protected boolean allowSentence(Document doc, Sentence sent) {
		if (!opts.regularSentenceOnly)
			return true;
		int upperCase = 0;
		int lowerCase = 0;
		List<Token> stoks = doc.getAnnotations(Token.class, sent);
		// Starts at 1 to ignore the sentence-initial capital. Tokens starting with neither case
		// count for neither side, and a tie is allowed.
		for (int ti = 1; ti < stoks.size(); ti++) {
			Token t = stoks.get(ti);
			if (t.length() >= 1) {
				if (Character.isUpperCase(t.coveredText(doc).charAt(0)))
					upperCase++;
				if (Character.isLowerCase(t.coveredText(doc).charAt(0)))
					lowerCase++;
			}
		}
		return upperCase <= lowerCase;
	}
	
	protected boolean allowChunk(Document doc, TermAnnotation c) {
		if (!opts.requireUppercase)
			return true;

		List<Token> toks = doc.getAnnotations(Token.class, c);
		for (Token t: toks) {
			// Only each token's first character is checked, so digits and punctuation pass.
			if (Character.isLowerCase(doc.text.charAt(t.start))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Annotate candidate terms in a Document.
	 * @param doc Annotation layers will be added to the Document.
	 */
	@Override
	public void process(Document doc) {
		List<Token> toks = new ArrayList<Token>();
		StringBuilder posBuf = new StringBuilder();
		for (Sentence s: doc.getAnnotations(Sentence.class)) {
			// A skipped sentence adds nothing to posBuf or toks, so both stay aligned.
			if (!allowSentence(doc, s))
				continue;
			for (Token t: doc.getAnnotations(Token.class, s)) {
				posBuf.append((t.pos != null && !t.pos.isEmpty()) ? translatePOS(t.pos) : '?');
				toks.add(t);
			}
			// The default pattern admits no space, so it cannot join tokens across sentences.
			posBuf.append(' ');
			toks.add(null);
		}
		
		Matcher m = posPat.matcher(posBuf);
		while (m.find()) {
			int s = m.start();
			int e = m.end();
			// One letter per token, so e-s is the term length in tokens. With the defaults, a
			// single "N" is dropped and 2 to 8 tokens are kept.
			if (e-s <= opts.maxTermLen && e-s >= opts.minTermLen) {
				TermAnnotation c = new TermAnnotation(opts.includeSource ? SOURCE : null, toks.get(s).start, toks.get(e-1).end);
				if (allowChunk(doc, c)) {
					doc.addAnnotation(c);
				}
			}
		}
	}


}
