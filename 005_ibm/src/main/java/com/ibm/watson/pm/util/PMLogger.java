package com.ibm.watson.pm.util;

import java.util.logging.Logger;

/**
 * The library's one java.util.logging logger.
 */
public class PMLogger {

	public static Logger logger = Logger.getLogger("com.ibm.watson.pm");

	private PMLogger() {
	}
}
