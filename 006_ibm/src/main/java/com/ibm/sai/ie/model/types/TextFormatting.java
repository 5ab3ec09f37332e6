package com.ibm.sai.ie.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.sai.ie.model.Annotation;

/**
 * If the document was converted to plain text from some other formatted
 * document type, this will record what text had the given formatting.
 * 
 *
 */
public class TextFormatting extends Annotation {

	private static final long serialVersionUID = 1L;
	
	public static enum Format {
		bold,
		italic
	}
	
	public final Format format;
	
	/**
	 * Jackson builds instances through this constructor from the named JSON fields.
	 */
	@JsonCreator
	public TextFormatting(@JsonProperty("source") String source, 
			              @JsonProperty("start") int start, 
			              @JsonProperty("end") int end,
			              @JsonProperty("format") Format format) {
		super(source,start,end);
		this.format = format;
	}

	/**
	 * Any format other than italic, including null, is labelled "b".
	 */
	@Override
	public String highlightLabel() {
		return (format == Format.italic ? "i" : "b");
	}
}
