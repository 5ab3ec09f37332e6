/*
 * Splits each token whose covered text is letters, one hyphen, then letters into two tokens, one
 * before and one after the hyphen, with the hyphen itself left uncovered. process first collects
 * the matching tokens into a list and only then removes and adds annotations, so the token
 * annotations are not changed while they are being read. When spotCheck is on, a random sample of
 * splits is printed with up to 30 characters of context on each side.
 */
package com.ibm.sai.ie.parse;

import com.ibm.bluej.util.common.Lang;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.old.DocumentReader;
import com.ibm.sai.ie.model.types.Token;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Split hyphenated tokens after tokenization, unless the part before the hyphen
 * or the part after it is in a list of parts that should not be split off.
 * 
 *
 */
public class HyphenSplitPostTokenize implements Annotator {
	private static final long serialVersionUID = 1L;
	public static final String SOURCE = HyphenSplitPostTokenize.class.getSimpleName();

	/**
	 * Each side needs at least two letters and matches() requires the whole token to fit, e.g.
	 * "well-known" matches but "e-mail" and "state-run-giant" do not.
	 */
	protected Pattern hypenPat = Pattern.compile("[a-zA-Z][a-zA-Z]+\\-[a-zA-Z][a-zA-Z]+");
	/**
	 * Compared against the lowercased part, so "Non-profit" stays one token because "non" is
	 * listed.
	 */
	protected String[] noSplitPre = new String[]{"co","pre","non","re","un"};
	protected String[] noSplitPost = new String[]{"by"};
	protected boolean spotCheck; 
	
	@Override
	public void initialize(Properties config) {
		// Boolean.valueOf gives false for a missing property, so spot checks are off unless the
		// value is "true".
		spotCheck = Boolean.valueOf(config.getProperty(SOURCE+".spotCheck"));
	}

	@Override
	public void process(Document doc) {
		List<Token> tosplit = new ArrayList<Token>();
		for (Token tok : doc.<Token>getAnnotations(Token.class)) {
			if (hypenPat.matcher(doc.coveredText(tok)).matches()) {
				tosplit.add(tok);
			}
		}
		for (Token tok : tosplit) {
			// With a token "state-run" at start 10, hyp is 15, so pre covers [10,15) "state" and
			// post covers [16,19) "run".
			int hyp = tok.start + doc.coveredText(tok).indexOf('-');
			String pre = doc.text.substring(tok.start, hyp).toLowerCase();
			String post = doc.text.substring(hyp+1, tok.end).toLowerCase();
			if (Lang.linearSearch(noSplitPre,pre) != -1)
				continue;
			if (Lang.linearSearch(noSplitPost,post) != -1)
				continue;
			Token s1 = new Token(SOURCE,tok.start,hyp);
			Token s2 = new Token(SOURCE,hyp+1,tok.end);
			doc.removeAnnotation(tok);
			doc.addAnnotation(s1);
			doc.addAnnotation(s2);
			// Math.random makes about one split in ten print, with a different sample on each run.
			if (spotCheck && Math.random() < 0.1) {
				System.out.println(doc.coveredText(tok) + " -> " + doc.coveredText(s1) + " and " + doc.coveredText(s2));
				System.out.println("context: " + doc.text.substring(Math.max(0, tok.start-30), Math.min(doc.text.length(),tok.end+30)).replace('\n',' '));
			}
		}
	}

	static void spotCheck(String docDir) {
		Annotator hyp = new HyphenSplitPostTokenize();
		Properties config = new Properties();
		config.put(SOURCE+".spotCheck", "true");
		hyp.initialize(config);
		for (Document doc : new DocumentReader(new File(docDir))) {
			hyp.process(doc);
		}
	}
	
	public static void main(String[] args) {
		spotCheck("/users/example/compliance/CIQNews/00/23.ser.gz");
	}

}
