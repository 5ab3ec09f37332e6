/*
 * Splits the whole text into Paragraph annotations at blank lines. process walks the matches of
 * paragraphBreak in order and hands each stretch between two breaks to addParagraph, which trims
 * whitespace at both ends and drops any stretch that is left empty.
 */
package com.ibm.sai.ie.parse;

import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.Paragraph;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Paragraphs: the text between blank lines, without surrounding whitespace. */
public class RegexParagraph implements Annotator {
	private static final long serialVersionUID = 1L;
	public static final String SOURCE = RegexParagraph.class.getSimpleName();
	/**
	 * A break is a newline, then a line holding only spaces, tabs or carriage returns, then a
	 * second newline and any whitespace after it. So "a\r\n\r\nb" splits into "a" and "b", while a
	 * single newline keeps one paragraph.
	 */
	protected static final Pattern paragraphBreak = Pattern.compile("\\n[ \\t\\x0B\\f\\r]*\\n\\s*");

	@Override
	public void initialize(Properties config) {
	}

	/**
	 * The two loops trim whitespace from both ends of [start, end). A stretch of nothing but
	 * whitespace shrinks to zero length and adds nothing.
	 */
	protected void addParagraph(Document doc, int start, int end) {
		while (start < end && Character.isWhitespace(doc.text.charAt(start)))
			start++;
		while (end > start && Character.isWhitespace(doc.text.charAt(end - 1)))
			end--;
		if (end > start)
			doc.addAnnotation(new Paragraph(SOURCE, start, end));
	}

	@Override
	public void process(Document doc) {
		Matcher m = paragraphBreak.matcher(doc.text);
		int start = 0;
		while (m.find()) {
			addParagraph(doc, start, m.start());
			start = m.end();
		}
		// The text after the last break still forms a paragraph. When no break matches at all,
		// that is the whole text.
		addParagraph(doc, start, doc.text.length());
	}
}
