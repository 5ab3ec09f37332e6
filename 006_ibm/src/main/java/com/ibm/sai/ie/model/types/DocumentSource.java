package com.ibm.sai.ie.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.sai.ie.model.DocumentStructure;

/**
 * Records the source of the document: e.g. a URL, file path, etc.
 * 
 *
 */
public class DocumentSource implements DocumentStructure {

	private static final long serialVersionUID = 1L;
	
	public String source;

	/**
	 * Jackson builds instances through this constructor from the JSON field "source"; a null value
	 * is kept as is.
	 */
	@JsonCreator
	public DocumentSource(@JsonProperty("source") String source) {
		this.source = source;
	}
	
	
}
