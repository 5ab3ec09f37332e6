/*
 * Wraps another Annotator with Properties fixed at construction and calls its initialize once,
 * just before the first document is processed.
 */
package com.ibm.sai.ie.model;

import java.util.Properties;

/** Annotator that initializes with the given properties
 * on the first run.
**/
public class AutoInitializingAnnotator implements Annotator {
	private static final long serialVersionUID = 1L;
	protected boolean isInitialized = false;
	protected final Annotator anno;
	protected final Properties config;
	
	public AutoInitializingAnnotator(Annotator anno, Properties config) {
		this.anno = anno;
		this.config = config;
	}

	@Override
	public void initialize(Properties config) {
		// Setup comes only from the constructor, so an outside initialize call is refused rather
		// than silently ignored.
		throw new UnsupportedOperationException("AutoInitializingAnnotators have config set at construction and are initialized on the first process");
	}

	@Override
	public void process(Document doc) {
		// Locking on the wrapped annotator lets only the first of several concurrent callers
		// initialize it. The process call below runs outside the lock.
		synchronized(anno) {
			if (!isInitialized) {
				anno.initialize(config);
				isInitialized = true;
			}
		}
		anno.process(doc);
	}
}
