/*
 * Tokenizes the whole text with one regular expression, adding a Token for each match from left to
 * right. Whitespace never lands in a token.
 */
package com.ibm.sai.ie.parse;

import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.Token;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tokens by regular expression: runs of letters and digits, and each other non-space character. */
public class RegexTokenize implements Annotator {
	private static final long serialVersionUID = 1L;
	public static final String SOURCE = RegexTokenize.class.getSimpleName();
	/**
	 * Letters, digits, underscore and combining marks form a single run, and any other non-space
	 * character stands alone. So "don't" gives "don", "'" and "t".
	 */
	protected static final Pattern tokenPattern = Pattern.compile("[\\p{L}\\p{N}_\\p{M}]+|[^\\p{L}\\p{N}_\\p{M}\\s]");

	@Override
	public void initialize(Properties config) {
	}

	@Override
	public void process(Document doc) {
		Matcher m = tokenPattern.matcher(doc.text);
		while (m.find())
			doc.addAnnotation(new Token(SOURCE, m.start(), m.end()));
	}
}
