package com.ibm.sai.ie.model;

import java.util.Properties;

/** Removes every annotation, so a document can be annotated afresh. */
public class ResettingAnnotator implements Annotator {
	private static final long serialVersionUID = 1L;

	@Override
	public void initialize(Properties config) {
	}

	@Override
	public void process(Document doc) {
		doc.removeAnnotations(Annotation.class);
	}
}
