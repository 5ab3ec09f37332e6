/*
 * Finds lists of noun phrases joined by commas and "and"/"or" in a document that already carries
 * NP chunks. NP chunks, then tokens, are offered to a NonOverlappingSpans, and the accepted ones
 * are sorted together. Each element is encoded as one character: 'N' for a chunk, ',' or '&' for a
 * separator, 'D' or 'S' for a determiner or possessive tag, and 'x' otherwise. listPat runs over
 * that string, and each match becomes a ListAnnotation covering its elements. initialize must
 * precede process.
 */
package com.ibm.sai.ie.parse;

import com.ibm.bluej.util.common.NonOverlappingSpans;
import com.ibm.sai.ie.model.Annotation;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.types.Chunk;
import com.ibm.sai.ie.model.types.ListAnnotation;
import com.ibm.sai.ie.model.types.Token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Given a PTBL POS tagged sentence with NP chunks tagged, identify simple cases where there are lists of 
 * noun phrases separated by commas and and/or.
 * 
 */
public class SimpleNPListDetect implements Annotator {
	private static final long serialVersionUID = 1L;
	static final boolean debug = false;
	
	/**
	 * initialize reads no property for this field, so the three-item pattern is compiled unless
	 * the field is set beforehand.
	 */
	boolean minThreeNPList = true;
	Pattern listPat;
	
	/**
	 * Initialize list pattern.
	 */
	@Override
	public void initialize(Properties config) {
		// For "N,N,&N", the group takes "N,", then "N" follows and ",&" then the last "N". "N&N"
		// needs the second pattern, because the first pattern's group must repeat at least once.
		listPat = minThreeNPList ? 
			Pattern.compile("(D?NS?,)+D?NS?(,|,&|&)D?NS?") :
			Pattern.compile("(D?NS?,)*D?NS?,?&D?NS?"); 
	}
	
	/**
	 * Detect noun phrase lists in a Document.
	 * @param doc Annotation layers will be added to the Document.
	 */
	@Override
	public void process(Document doc) {
		NonOverlappingSpans nos = new NonOverlappingSpans();
		List<Annotation> toksAndChunks = new ArrayList<Annotation>();
		for (Chunk c: doc.getAnnotations(Chunk.class)) {
			if ("NP".equals(c.tag)) {
				// Chunks are offered first, so a token is kept only when the spans still accept it
				// after the chunks.
				if (nos.addSpan(c))
					toksAndChunks.add(c);
			}
		}
		for (Token t: doc.getAnnotations(Token.class)) {
			if (nos.addSpan(t))
				toksAndChunks.add(t);
		}
		// Sorting happens before encoding, so buf index i always refers to toksAndChunks index i.
		// The match offsets below rely on this.
		Collections.sort(toksAndChunks);

		StringBuilder buf = new StringBuilder();
		for (int i =0; i < toksAndChunks.size(); i++) {
			Annotation a = toksAndChunks.get(i);
			if (a instanceof Chunk) {
				buf.append('N');
			} else {
				String text = a.coveredText(doc);
				if (text.equals(","))
					buf.append(',');
				else if (text.equals("and") || text.equals("or"))
					buf.append('&');
				else if (a instanceof Token && ((Token) a).pos.charAt(0) == 'D')
					buf.append('D');
				else if (a instanceof Token && ((Token) a).pos.equals("POS"))
					buf.append('S');
				else
					buf.append('x');
			}
		}
		Matcher m = listPat.matcher(buf);
		while (m.find()) {
			int s = m.start();
			int e = m.end();
			// For a match at [2,7), the list runs from element 2's start to element 6's end.
			ListAnnotation c = new ListAnnotation(null, toksAndChunks.get(s).start, toksAndChunks.get(e-1).end);
			doc.addAnnotation(c);
		}
	}
	
	/**
	 * Test method.
	 * @param args Ignored
	 */
	public static void main(String[] args) {
		Document doc = new Document("Companies such as Microsoft, Dell, Domino's Pizza, Pandora, Timberland, LinkedIn, Yelp, Zillow, and many other well-known names gained their first national exposure as honorees of the Inc. 5000");
		Pipeline p = new Pipeline(new OpenNLPSentence(), new ClearNLPTokenize(), new ClearNLPPOS(), 
				new PatternChunk(), new SimpleNPListDetect());
		p.initialize(new Properties());
		p.process(doc);
		doc.removeAnnotations(Token.class);
		System.out.println(doc.toSimpleInlineMarkup());
	}

}
