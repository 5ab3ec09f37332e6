/*
 * Marks a sentence's span; ClearNLPNER takes these spans as its segments and falls back to the
 * whole text when a document has none.
 */
package com.ibm.sai.ie.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.sai.ie.model.Annotation;

/** A sentence. */
public class Sentence extends Annotation {
	private static final long serialVersionUID = 1L;

	@JsonCreator
	public Sentence(@JsonProperty("source") String source, @JsonProperty("start") int start, @JsonProperty("end") int end) {
		super(source, start, end);
	}
}
