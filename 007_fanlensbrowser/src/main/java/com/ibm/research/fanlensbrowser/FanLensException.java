package com.ibm.research.fanlensbrowser;

/**
 * The fan lens view cannot show a source.
 */
public class FanLensException extends Exception {

	public FanLensException(String message) {
		super(message);
	}
}
