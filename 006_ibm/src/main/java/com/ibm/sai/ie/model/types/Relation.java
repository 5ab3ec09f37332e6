/*
 * Links two annotations under a relation type; its own span is computed to cover both arguments,
 * so Document sorts it and finds it by span like any annotation.
 */
package com.ibm.sai.ie.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.sai.ie.model.Annotation;

/** A typed relation between two annotations; its span covers both arguments. */
public class Relation extends Annotation {
	private static final long serialVersionUID = 1L;
	public String relationType;
	protected Annotation arg1, arg2;

	@JsonCreator
	public Relation(@JsonProperty("source") String source, @JsonProperty("relationType") String relationType,
			@JsonProperty("arg1") Annotation arg1, @JsonProperty("arg2") Annotation arg2) {
		// The arguments may come in either order or overlap: arguments at 10–15 and 3–7 give the
		// span 3–15.
		super(source, Math.min(arg1.start, arg2.start), Math.max(arg1.end, arg2.end));
		this.relationType = relationType;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	public Annotation getArg1() {
		return arg1;
	}

	public Annotation getArg2() {
		return arg2;
	}
}
