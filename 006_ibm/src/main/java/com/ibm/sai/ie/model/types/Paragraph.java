/*
 * Marks a paragraph's span in a Document; Jackson builds it through the annotated constructor, and
 * the @class property from Annotation selects this type.
 */
package com.ibm.sai.ie.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.sai.ie.model.Annotation;

/** A paragraph: text between blank lines. */
public class Paragraph extends Annotation {
	private static final long serialVersionUID = 1L;

	@JsonCreator
	public Paragraph(@JsonProperty("source") String source, @JsonProperty("start") int start, @JsonProperty("end") int end) {
		super(source, start, end);
	}
}
