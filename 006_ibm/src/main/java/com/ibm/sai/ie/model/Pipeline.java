package com.ibm.sai.ie.model;

import java.util.Properties;

/** Annotators run in order; process works with or without initialize. */
public class Pipeline implements Annotator {
	private static final long serialVersionUID = 1L;
	protected final Annotator[] annotators;

	public Pipeline(Annotator... annotators) {
		this.annotators = annotators;
	}

	/** Initializes every annotator with the same configuration. */
	@Override
	public void initialize(Properties config) {
		for (Annotator a : annotators)
			a.initialize(config);
	}

	@Override
	public void process(Document doc) {
		for (Annotator a : annotators)
			a.process(doc);
	}
}
