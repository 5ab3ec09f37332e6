/*
 * Marks a span as a candidate term, with no other data; Jackson builds it from source, start and
 * end through the annotated constructor.
 */
package com.ibm.sai.ie.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.sai.ie.model.Annotation;

/** A candidate term. */
public class TermAnnotation extends Annotation {
	private static final long serialVersionUID = 1L;

	@JsonCreator
	public TermAnnotation(@JsonProperty("source") String source, @JsonProperty("start") int start, @JsonProperty("end") int end) {
		super(source, start, end);
	}
}
