package com.ibm.sai.ie.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.sai.ie.model.Annotation;

/** A phrase, such as a noun phrase, with its tag (e.g. "NP"). */
public class Chunk extends Annotation {
	private static final long serialVersionUID = 1L;
	public String tag;

	@JsonCreator
	public Chunk(@JsonProperty("source") String source, @JsonProperty("start") int start,
			@JsonProperty("end") int end, @JsonProperty("tag") String tag) {
		super(source, start, end);
		this.tag = tag;
	}
}
