package com.ibm.sai.ie.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.sai.ie.model.Annotation;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;

import java.util.List;

/** A token, with its part of speech and lemma when known. */
public class Token extends Annotation {
	private static final long serialVersionUID = 1L;

	/** Part of speech tag; null if not tagged. */
	public String pos;
	/** Base form; null if not lemmatized. */
	public String lemma;

	@JsonCreator
	public Token(@JsonProperty("source") String source, @JsonProperty("start") int start, @JsonProperty("end") int end) {
		super(source, start, end);
	}

	/** The token strings the tokenizer finds in text. */
	public static String[] tokenize(Annotator tokenizer, String text) {
		Document doc = new Document(text);
		tokenizer.process(doc);
		List<Token> tokens = doc.getAnnotations(Token.class);
		return doc.toStringArray(tokens);
	}
}
