package com.ibm.research.testing.whitch.builder;

/**
 * A test suite could not be built.
 */
public class BuilderException extends Exception {

	public BuilderException(String message) {
		super(message);
	}
}
