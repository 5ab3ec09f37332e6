package com.ibm.research.fanlensbrowser;

/**
 * A change to a data model failed.
 */
public class ModelException extends Exception {

	public ModelException(String message) {
		super(message);
	}
}
