/*
 * An Annotator that discards a Document's existing Tokens and adds one Token per term from
 * Lucene's EnglishAnalyzer. Each Token keeps the term's original character offsets and stores the
 * analyzed term as its lemma.
 */
package com.ibm.research.ai.pretraining.explore;

import com.ibm.bluej.util.common.Lang;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.Token;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;

/**
 * Replaces the Tokens of a Document by the EnglishAnalyzer's tokens, each with its analyzed term
 * as lemma. Ready to use without initialize.
 */
public class LuceneTokenizer implements Annotator {
	private static final long serialVersionUID = 1L;
	/**
	 * The field is transient, so a deserialized instance has a null analyzer until initialize
	 * recreates it.
	 */
	protected transient Analyzer analyzer = new EnglishAnalyzer();

	@Override
	public void initialize(Properties config) {
		if (analyzer == null)
			analyzer = new EnglishAnalyzer();
	}

	@Override
	public void process(Document doc) {
		// Old tokens are removed before analysis, so if analysis fails partway the document keeps
		// only the tokens added up to that point.
		doc.removeAnnotations(Token.class);
		try (TokenStream ts = analyzer.tokenStream(null, new StringReader(doc.text))) {
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			OffsetAttribute offset = ts.addAttribute(OffsetAttribute.class);
			// TokenStream requires reset before the first incrementToken.
			ts.reset();
			while (ts.incrementToken()) {
				// Terms left empty by analysis get no Token.
				if (term.length() == 0)
					continue;
				Token t = new Token("LuceneTokenizer", offset.startOffset(), offset.endOffset());
				t.lemma = term.toString();
				doc.addAnnotation(t);
			}
			// end() completes the stream's final state before try-with-resources closes it.
			ts.end();
		} catch (IOException e) {
			Lang.error(e);
		}
	}
}
