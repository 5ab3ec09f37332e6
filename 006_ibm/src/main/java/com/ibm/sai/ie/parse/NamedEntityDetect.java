package com.ibm.sai.ie.parse;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.NonOverlappingSpans;
import com.ibm.bluej.util.common.Span;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.types.Chunk;
import com.ibm.sai.ie.model.types.Entity;
import com.ibm.sai.ie.model.types.Sentence;
import com.ibm.sai.ie.model.types.TermAnnotation;
import com.ibm.sai.ie.model.types.Token;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Attempts to detect named entities with a heuristic.
 * 
 *
 */
public class NamedEntityDetect implements Annotator {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads a list of tokens that are typically lowercase, one per line;
	 * anything after a tab on a line is ignored.
	 * @param lowercaseFile
	 */
	protected void loadLowercase(String lowercaseFile) {
		// Tokens are compared lowercased with non-word characters removed, so entries must be in
		// that form. For example "U.S." is looked up as "us".
		for (String t : FileUtil.getLines(lowercaseFile)) {
			int tab = t.indexOf('\t');
			if (tab != -1)
				t = t.substring(0,tab);
			typicallyLowercase.add(t);
		}
	}
	/**
	 * @param typicallyLowercaseTokensFile one token per line, or null for none
	 */
	public NamedEntityDetect(String typicallyLowercaseTokensFile) {
		if (typicallyLowercaseTokensFile != null)
			loadLowercase(typicallyLowercaseTokensFile);
	}
	
	@Override
	public void initialize(Properties config) {}

	protected Set<String> typicallyLowercase = new HashSet<String>();
	
	/**
	 * A sentence is taken as a section header or title when, after its first token,
	 * the capitalized tokens that are typically lowercase are at least as many as
	 * the lowercase tokens.
	 */
	protected boolean isSectionHeaderOrTitle(Document doc, Sentence s) {
		int strangeCaps = 0;
		int lowerCase = 0;
		List<Token> stoks = doc.getAnnotations(Token.class,s);
		for (int ti = 1; ti < stoks.size(); ++ti) {
			Token t = stoks.get(ti);
			String normText = t.coveredText(doc).toLowerCase().replaceAll("\\W+", "");
			if (!normText.isEmpty()) {
				if (Character.isUpperCase(t.coveredText(doc).charAt(0)) && typicallyLowercase.contains(normText)) {
					++strangeCaps;
				}
				if (Character.isLowerCase(t.coveredText(doc).charAt(0))) {
					++lowerCase;
				}
			}
		}
		return strangeCaps >= lowerCase;
	}
	
	/**
	 * Is the token at the start of the sentence (with no letters before it in the sentence)
	 * or does it immediately follow sentence or clause ending punctuation.
	 */
	public boolean clauseStart(Document doc, Sentence s, Token t) {
		boolean clauseStart = t.start == s.start || 
				doc.text.substring(s.start, t.start).replaceAll("[^a-zA-Z]+","").isEmpty();
		if (!clauseStart && t.start > 0) {
			int pcndx;
			for (pcndx = t.start - 1; pcndx > 0 && Lang.isSpace(doc.text.charAt(pcndx)); --pcndx);
			clauseStart = (doc.text.charAt(pcndx) == '.' || 
					doc.text.charAt(pcndx) == '!' || doc.text.charAt(pcndx) == '?' ||
					doc.text.charAt(pcndx) == ':' || doc.text.charAt(pcndx) == ';');
		}
		return clauseStart;
	}
	
	/**
	 * The entity runs from the first to the last kept capitalized token, so lowercase tokens
	 * between them are included, as in "Bank of America". Tokens must already carry a POS tag,
	 * since pos is compared without a null check.
	 */
	protected void checkSpan(Document doc, Sentence s, boolean isTitle, Span c, NonOverlappingSpans nos) {
		//find the capitalized tokens, ignoring typically lowercase tokens that are
		//capitalized only because they are in a title or start a clause
		List<Token> toks = doc.getAnnotations(Token.class,c);
		int firstTok = Integer.MAX_VALUE;
		int lastTok = -1;
		for (int ti = 0; ti < toks.size(); ++ti) {
			Token t = toks.get(ti);
			String normText = t.coveredText(doc).toLowerCase().replaceAll("\\W+", "");
			if (!normText.isEmpty() && Character.isUpperCase(t.coveredText(doc).charAt(0))) {
				if ((isTitle || clauseStart(doc,s,t)) && 
						typicallyLowercase.contains(normText))
					continue;
				if (t.pos.equals("DT") || t.pos.equals("CC"))
					continue;
				firstTok = Math.min(firstTok, ti);
				lastTok = Math.max(lastTok, ti);
			}
		}
		// No kept token leaves firstTok at MAX_VALUE and lastTok at -1.
		if (firstTok > lastTok)
			return;
		// An Entity is added only when nos accepts the span. nos lives for the whole document and
		// terms are checked before NP chunks, so a term-based span is offered first.
		if (nos.addSpan(new Span(toks.get(firstTok).start,toks.get(lastTok).end))) {
			doc.addAnnotation(new Entity(null, toks.get(firstTok).start, toks.get(lastTok).end, null));
		}
	}
	
	@Override
	public void process(Document doc) {
		NonOverlappingSpans nos = new NonOverlappingSpans();
		for (Sentence s : doc.getAnnotations(Sentence.class)) {
			boolean isTitle = isSectionHeaderOrTitle(doc,s);
			
			for (TermAnnotation c : doc.getAnnotations(TermAnnotation.class,s)) {
				checkSpan(doc,s,isTitle,c,nos);
			}
			for (Chunk c : doc.getAnnotations(Chunk.class,s)) {
				if (!c.tag.equals("NP"))
					continue;
				checkSpan(doc,s,isTitle,c,nos);
			}
		}
	}
	
	public static void main(String[] args) {
		// The demo runs only when at least one argument is given.
		if (args.length == 0)
			return;
		Document doc = new Document("Brazilian state-run giant oil company Petrobras signed a three-year technology and research cooperation agreement with oil service provider Halliburton.");
		Annotator pipeline = new Pipeline(new RegexParagraph(),new OpenNLPSentence(),
				new ClearNLPTokenize(), new ClearNLPPOS(), new TermCandidates(), 
				new NamedEntityDetect(null));
		TermCandidates.Options tcopts = new TermCandidates.Options();
		tcopts.minTermLen = 1;
		tcopts.termPOSPattern = "[JN]*(NP)?[JN]*N";
		pipeline.initialize(tcopts.toProperties());
		pipeline.process(doc);
		for (Sentence s : doc.getAnnotations(Sentence.class)) {
			for (Token t : doc.getAnnotations(Token.class,s)) {
				System.out.print(t.coveredText(doc).replace("\n", " ") + "::" + t.pos + "  ");
			}
			System.out.println("----");
			for (TermAnnotation c : doc.getAnnotations(TermAnnotation.class,s)) {
				System.out.println("   " + c.coveredText(doc).replace("\n", " "));
			}
			System.out.println("----");
			for (Entity e : doc.getAnnotations(Entity.class,s)) {
				System.out.println("   " + e.coveredText(doc).replace("\n", " "));
			}
			System.out.println("\n");
		}
	}
	
	

}
