package com.ibm.sai.ie.parse;

import com.ibm.bluej.util.common.Span;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.Sentence;
import com.ibm.sai.ie.model.types.Token;

import java.util.Properties;

import edu.emory.clir.clearnlp.component.utils.NLPUtils;
import edu.emory.clir.clearnlp.tokenization.AbstractTokenizer;
import edu.emory.clir.clearnlp.util.lang.TLanguage;

/**
 * Tokens by the ClearNLP English tokenizer, within each Sentence (or the whole text if there are
 * none). Each token string is located in the text after the previous one; a token the tokenizer
 * rewrote so that it is not found is left out.
 */
public class ClearNLPTokenize implements Annotator {
	private static final long serialVersionUID = 1L;
	public static final String SOURCE = ClearNLPTokenize.class.getSimpleName();
	private static AbstractTokenizer tokenizer;

	static synchronized AbstractTokenizer getTokenizer() {
		if (tokenizer == null)
			tokenizer = NLPUtils.getTokenizer(TLanguage.ENGLISH);
		return tokenizer;
	}

	@Override
	public void initialize(Properties config) {
		getTokenizer();
	}

	@Override
	public void process(Document doc) {
		for (Span segment : doc.getSegmentation(Sentence.class)) {
			int pos = segment.start;
			for (String tok : getTokenizer().tokenize(doc.coveredText(segment))) {
				int start = doc.text.indexOf(tok, pos);
				if (start == -1 || start + tok.length() > segment.end)
					continue;
				doc.addAnnotation(new Token(SOURCE, start, start + tok.length()));
				pos = start + tok.length();
			}
		}
	}
}
