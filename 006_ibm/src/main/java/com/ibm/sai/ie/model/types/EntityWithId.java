package com.ibm.sai.ie.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** An entity mention linked to an id (e.g. a knowledge base or gazetteer key). */
public class EntityWithId extends Entity {
	private static final long serialVersionUID = 1L;
	public String id;

	/** A copy of the entity, with no id yet. */
	public EntityWithId(Entity e) {
		this(e.source, e.start, e.end, e.type, null);
	}

	@JsonCreator
	public EntityWithId(@JsonProperty("source") String source, @JsonProperty("start") int start,
			@JsonProperty("end") int end, @JsonProperty("type") String type, @JsonProperty("id") String id) {
		super(source, start, end, type);
		this.id = id;
	}
}
