package com.ibm.sai.ie.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.sai.ie.model.Annotation;

/** A mention of an entity, with its type (may be null). */
public class Entity extends Annotation {
	private static final long serialVersionUID = 1L;
	public String type;

	@JsonCreator
	public Entity(@JsonProperty("source") String source, @JsonProperty("start") int start,
			@JsonProperty("end") int end, @JsonProperty("type") String type) {
		super(source, start, end);
		this.type = type;
	}
}
