package com.ibm.watson.pm.util.parsing;

/**
 * A specification that could not be parsed or instantiated.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = -2526384520937390046L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
