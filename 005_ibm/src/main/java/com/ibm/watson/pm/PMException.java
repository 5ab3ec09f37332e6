package com.ibm.watson.pm;

/**
 * Checked exception of the forecasting library: bad arguments, failed training, repository errors.
 */
public class PMException extends Exception {

	private static final long serialVersionUID = 2931585312311564610L;

	public PMException(String message) {
		super(message);
	}

	public PMException(String message, Throwable cause) {
		super(message, cause);
	}
}
