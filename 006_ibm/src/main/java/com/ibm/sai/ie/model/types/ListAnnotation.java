package com.ibm.sai.ie.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.sai.ie.model.Annotation;

/** A list of phrases, such as noun phrases joined by commas and and/or. */
public class ListAnnotation extends Annotation {
	private static final long serialVersionUID = 1L;

	@JsonCreator
	public ListAnnotation(@JsonProperty("source") String source, @JsonProperty("start") int start, @JsonProperty("end") int end) {
		super(source, start, end);
	}
}
