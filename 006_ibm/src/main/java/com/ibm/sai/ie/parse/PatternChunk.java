/*
 * Finds shallow noun-phrase chunks by matching a regular expression over part-of-speech tags. Each
 * token's tag becomes one character in a string that spans every sentence, with a space after each
 * sentence. A parallel token list, with null at each space, keeps string index i equal to list
 * index i. Each regex match becomes an "NP" Chunk running from its first token's start to its last
 * token's end. When entities are respected, entity spans are claimed first in a
 * NonOverlappingSpans, and pattern chunks are kept only if it accepts them. initialize must run
 * before process because it compiles the pattern.
 */
package com.ibm.sai.ie.parse;

import com.ibm.bluej.util.common.NonOverlappingSpans;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.types.Chunk;
import com.ibm.sai.ie.model.types.Entity;
import com.ibm.sai.ie.model.types.Sentence;
import com.ibm.sai.ie.model.types.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple, POS-tag based shallow parser. 
 * 
 * Will return things like noun groups.
 *
 */
public class PatternChunk implements Annotator {
	private static final long serialVersionUID = 1L;
	static final boolean debug = false;
	
	/**
	 * Translate POS tags into single character representations.
	 * 
	 * @param pos PTBL POS tag.
	 * @return Single character POS tag.
	 */
	static char translatePOS(String pos) {
		// Order matters, so "IN" is tested before the broader checks. For example, "NNS" gives
		// 'N', "JJR" gives 'J', and "VBD" gives 'X'. An empty tag would throw at charAt, so
		// process passes only non-empty tags here.
		if (pos.equals("IN")) return 'P';
		if (pos.startsWith("NN")) return 'N';
		if (pos.charAt(0) == 'J') return 'J';
		if (pos.equals("DT")) return 'D';
		if (pos.equals("VBP")) return 'B';
		if (pos.equals("VBN")) return 'C';
		if (pos.equals("RB")) return 'R';
		if (pos.equals("WP")) return 'W';
		if (pos.equals("HYPH")) return 'H';
		if (pos.equals(",")) return ',';
		if (pos.equals("CC")) return '&';
		if (pos.equals("POS")) return 'S';
		return 'X';
	}
	
	Pattern chunkPat;
	boolean respectEntities = false;
	
	/**
	 * Initialize chunker.
	 */
	@Override
	public void initialize(Properties config) {
		// Inside a character class '?' is literal, so the third branch can absorb untagged tokens.
		// For example, tags JJ NN POS encode as "JNS", which the third branch matches whole. No
		// branch matches a space, so a chunk never crosses a sentence boundary.
		chunkPat = Pattern.compile("(DWB*R*CPN)|(NP*[NH]+)|(J*[NS?H]+)");
		// Boolean.valueOf ignores case, and the "False" default leaves entities ignored.
		respectEntities = Boolean.valueOf(config.getProperty("chunkRespectEntities", "False"));
	}

	
	/**
	 * Perform chunking on a Document.
	 * @param doc Annotation layers will be added to the Document.
	 */
	@Override
	public void process(Document doc) {
		List<Token> toks = new ArrayList<Token>();
		StringBuilder posBuf = new StringBuilder();
		for (Sentence s: doc.getAnnotations(Sentence.class)) {
			for (Token t: doc.getAnnotations(Token.class, s)) {
				posBuf.append((t.pos != null && !t.pos.isEmpty()) ? translatePOS(t.pos) : '?');
				toks.add(t);
			}
			// The space and the null added below stay paired, so the string and the token list
			// keep the same length.
			posBuf.append(' ');
			toks.add(null);
		}
		NonOverlappingSpans nos = null;
		if (respectEntities) {
			nos = new NonOverlappingSpans();
			for (Entity e: doc.getAnnotations(Entity.class)) {
				// Entities are offered to the spans before any pattern chunk, so they win every
				// overlap they are accepted in.
				if (nos.addSpan(e)) {
					doc.addAnnotation(new Chunk(null, e.start, e.end, "NP"));
				}
			}
		}
		
		Matcher m = chunkPat.matcher(posBuf);
		while (m.find()) {
			int s = m.start();
			int e = m.end();
			// Matches are never empty and never cover a space, so both tokens fetched here are
			// non-null. For example, a match at [3,6) spans toks 3 to 5.
			Chunk c = new Chunk(null, toks.get(s).start, toks.get(e-1).end, "NP");
			if (nos == null || nos.addSpan(c))
				doc.addAnnotation(c);
		}
	}
	
	/**
	 * Test method.
	 * @param args Ignored
	 */
	public static void main(String[] args) {
		Document doc = new Document("Orlando will see more job opportunities from Aldi and JJ's Waste & Recycling - Orlando Business Journal");
		Pipeline p = new Pipeline(new OpenNLPSentence(), new ClearNLPTokenize(), new ClearNLPPOS(), new PatternChunk());
		p.initialize(new Properties());
		p.process(doc);
		// Tokens are removed so the inline markup shows only the sentence and chunk layers.
		doc.removeAnnotations(Token.class);
		System.out.println(doc.toSimpleInlineMarkup());
	}

}
