package com.ibm.sai.ie.parse;

import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.EntityWithId;
import com.ibm.sai.ie.model.types.Token;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Finds the terms of a gazetteer in a tokenized Document, matching token by token. Each match
 * becomes an EntityWithId whose id is the term as given and whose type is the term's type.
 */
public class GazetteerMatcher implements Annotator {
	private static final long serialVersionUID = 1L;
	public static final String SOURCE = GazetteerMatcher.class.getSimpleName();

	public static class Options extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		/** Keep only the longest match starting at a token, and no match inside an earlier kept one. */
		public boolean longestSpansOnly = false;
	}

	/** The terms as a tree of token strings. */
	public static class Entries implements Serializable {
		private static final long serialVersionUID = 1L;
		final boolean ignoreCase;
		final Map<String, Entries> next = new HashMap<>();
		/** (term, type) of the terms ending here. */
		final List<Pair<String, String>> terms = new ArrayList<>();

		Entries(boolean ignoreCase) {
			this.ignoreCase = ignoreCase;
		}
	}

	/** Tokenizes each term with the tokenizer to build the entries. */
	public static Entries buildSimpleEntries(Annotator tokenizer, Iterable<Pair<String, String>> termAndType,
			boolean ignoreCase) {
		Entries root = new Entries(ignoreCase);
		for (Pair<String, String> tt : termAndType) {
			String[] toks = Token.tokenize(tokenizer, tt.first);
			if (toks.length == 0)
				continue;
			Entries node = root;
			for (String tok : toks)
				node = node.next.computeIfAbsent(ignoreCase ? tok.toLowerCase() : tok, k -> new Entries(ignoreCase));
			node.terms.add(tt);
		}
		return root;
	}

	protected volatile Entries entries;
	protected Options opts = new Options();

	public GazetteerMatcher(Entries entries) {
		this.entries = entries;
	}

	@Override
	public void initialize(Properties config) {
		opts = new Options();
		opts.fromProperties(config);
	}

	/** Replaces the options and entries; call only while no document is being processed. */
	public void resetEntries(Properties config, Entries entries) {
		initialize(config);
		this.entries = entries;
	}

	@Override
	public void process(Document doc) {
		Entries root = entries;
		List<Token> tokens = doc.getAnnotations(Token.class);
		String[] texts = doc.toStringArray(tokens);
		if (root.ignoreCase)
			for (int i = 0; i < texts.length; i++)
				texts[i] = texts[i].toLowerCase();
		int coveredTo = -1;
		for (int i = 0; i < texts.length; i++) {
			Entries node = root;
			List<Pair<Integer, Entries>> found = new ArrayList<>();
			for (int j = i; j < texts.length && (node = node.next.get(texts[j])) != null; j++)
				if (!node.terms.isEmpty())
					found.add(Pair.of(j, node));
			if (found.isEmpty())
				continue;
			if (opts.longestSpansOnly) {
				Pair<Integer, Entries> longest = found.get(found.size() - 1);
				if (longest.first <= coveredTo)
					continue;
				coveredTo = longest.first;
				found = Collections.singletonList(longest);
			}
			for (Pair<Integer, Entries> f : found)
				for (Pair<String, String> term : f.second.terms)
					doc.addAnnotation(new EntityWithId(SOURCE, tokens.get(i).start, tokens.get(f.first).end, term.second,
							term.first));
		}
	}
}
