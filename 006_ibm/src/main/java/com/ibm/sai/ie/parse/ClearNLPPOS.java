package com.ibm.sai.ie.parse;

import com.ibm.bluej.util.common.Span;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.Sentence;
import com.ibm.sai.ie.model.types.Token;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import edu.emory.clir.clearnlp.component.mode.morph.AbstractMPAnalyzer;
import edu.emory.clir.clearnlp.component.mode.pos.AbstractPOSTagger;
import edu.emory.clir.clearnlp.component.utils.GlobalLexica;
import edu.emory.clir.clearnlp.component.utils.NLPUtils;
import edu.emory.clir.clearnlp.dependency.DEPNode;
import edu.emory.clir.clearnlp.dependency.DEPTree;
import edu.emory.clir.clearnlp.util.lang.TLanguage;

/**
 * Sets pos and lemma of each Token, sentence by sentence, with the ClearNLP English tagger and
 * morphological analyzer; the models are read from the classpath.
 */
public class ClearNLPPOS implements Annotator {
	private static final long serialVersionUID = 1L;
	/** ClearNLP's word clusters, which its English models use as features. */
	static final String BROWN_CLUSTERS = "brown-rcv1.clean.tokenized-CoNLL03.txt-c1000-freq1.txt.xz";
	static final String POS_MODEL = "general-en-pos.xz";
	private static AbstractPOSTagger tagger;
	private static AbstractMPAnalyzer analyzer;

	private static boolean lexicaLoaded = false;

	static synchronized void initLexica() {
		if (!lexicaLoaded)
			GlobalLexica.initDistributionalSemanticsWords(Arrays.asList(BROWN_CLUSTERS));
		lexicaLoaded = true;
	}

	private static synchronized void load() {
		if (tagger == null) {
			initLexica();
			tagger = NLPUtils.getPOSTagger(TLanguage.ENGLISH, POS_MODEL);
			analyzer = NLPUtils.getMPAnalyzer(TLanguage.ENGLISH);
		}
	}

	/** A ClearNLP tree of the tokens' words. */
	static DEPTree toTree(Document doc, List<Token> tokens) {
		DEPTree tree = new DEPTree(tokens.size());
		for (int i = 0; i < tokens.size(); i++)
			tree.add(new DEPNode(i + 1, tokens.get(i).coveredText(doc)));
		return tree;
	}

	@Override
	public void initialize(Properties config) {
		load();
	}

	@Override
	public void process(Document doc) {
		load();
		for (Span segment : doc.getSegmentation(Sentence.class)) {
			List<Token> tokens = doc.getAnnotations(Token.class, segment);
			if (tokens.isEmpty())
				continue;
			DEPTree tree = toTree(doc, tokens);
			// the components keep state while processing a tree
			synchronized (ClearNLPPOS.class) {
				tagger.process(tree);
				analyzer.process(tree);
			}
			for (int i = 0; i < tokens.size(); i++) {
				tokens.get(i).pos = tree.get(i + 1).getPOSTag();
				tokens.get(i).lemma = tree.get(i + 1).getLemma();
			}
		}
	}
}
