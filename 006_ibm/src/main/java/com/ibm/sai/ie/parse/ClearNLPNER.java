/*
 * Finds named entities per Sentence, or over the whole text when there are none: the segment's
 * Tokens, with their part-of-speech tags and lemmas, go into a ClearNLP tree, the one shared
 * recognizer tags it, and BILOU tags become Entity annotations over the tokens' character spans.
 * The models load lazily, once per JVM.
 */
package com.ibm.sai.ie.parse;

import com.ibm.bluej.util.common.Span;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.Entity;
import com.ibm.sai.ie.model.types.Sentence;
import com.ibm.sai.ie.model.types.Token;

import java.util.List;
import java.util.Properties;

import edu.emory.clir.clearnlp.component.mode.ner.AbstractNERecognizer;
import edu.emory.clir.clearnlp.component.utils.GlobalLexica;
import edu.emory.clir.clearnlp.component.utils.NLPUtils;
import edu.emory.clir.clearnlp.dependency.DEPTree;
import edu.emory.clir.clearnlp.util.lang.TLanguage;

/**
 * Adds an Entity, typed by ClearNLP's English named entity recognizer, for each entity in each
 * sentence of POS-tagged Tokens. The models are read from the classpath.
 */
public class ClearNLPNER implements Annotator {
	private static final long serialVersionUID = 1L;
	public static final String SOURCE = ClearNLPNER.class.getSimpleName();
	static final String NER_MODEL = "general-en-ner.xz";
	static final String NER_GAZETTEER = "general-en-ner-gazetteer.xz";
	private static AbstractNERecognizer recognizer;

	private static synchronized void load() {
		if (recognizer == null) {
			ClearNLPPOS.initLexica();
			GlobalLexica.initNamedEntityDictionary(NER_GAZETTEER);
			recognizer = NLPUtils.getNERecognizer(TLanguage.ENGLISH, NER_MODEL);
		}
	}

	@Override
	public void initialize(Properties config) {
		load();
	}

	@Override
	public void process(Document doc) {
		// Loading here too lets process work without initialize.
		load();
		for (Span segment : doc.getSegmentation(Sentence.class)) {
			List<Token> tokens = doc.getAnnotations(Token.class, segment);
			if (tokens.isEmpty())
				continue;
			DEPTree tree = ClearNLPPOS.toTree(doc, tokens);
			for (int i = 0; i < tokens.size(); i++) {
				// Token i sits at tree node i + 1, hence the offset.
				tree.get(i + 1).setPOSTag(tokens.get(i).pos);
				tree.get(i + 1).setLemma(tokens.get(i).lemma);
			}
			// All instances share one recognizer, so calls into it are serialized across threads.
			synchronized (ClearNLPNER.class) {
				recognizer.process(tree);
			}
			// tags are BILOU: B-X ... L-X, or U-X for one token
			int start = -1;
			for (int i = 0; i < tokens.size(); i++) {
				String tag = tree.get(i + 1).getNamedEntityTag();
				// Tags shorter than three characters, such as O, carry no type and are skipped.
				if (tag == null || tag.length() < 3)
					continue;
				if (tag.startsWith("B-"))
					start = i;
				else if (tag.startsWith("U-"))
					doc.addAnnotation(new Entity(SOURCE, tokens.get(i).start, tokens.get(i).end, tag.substring(2)));
				else if (tag.startsWith("L-") && start != -1) {
					doc.addAnnotation(new Entity(SOURCE, tokens.get(start).start, tokens.get(i).end, tag.substring(2)));
					start = -1;
				}
			}
		}
	}
}
