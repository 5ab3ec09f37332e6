package com.ibm.sai.ie.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ibm.bluej.util.common.Span;

/**
 * A typed span of a Document's text. Annotations of different classes at the same span are not
 * equal. In JSON each carries its class name.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public abstract class Annotation extends Span {
	private static final long serialVersionUID = 1L;
	/** Who made the annotation; may be null. */
	public String source;

	public Annotation(String source, int start, int end) {
		super(start, end);
		this.source = source;
	}

	public String coveredText(Document doc) {
		return doc.text.substring(start, end);
	}

	/** The label shown for this annotation in inline markup. */
	public String highlightLabel() {
		return getClass().getSimpleName();
	}
}
