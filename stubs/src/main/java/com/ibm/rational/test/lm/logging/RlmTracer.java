/*
 * Stand-in for the tracer factory of the outside logging library com.ibm.rational.test.lm.logging,
 * which no registry serves. Traces go to java.util.logging, logger named by the plug-in id, at FINE,
 * and from there into a plain text file, started afresh by each run: the system property
 * rlm.trace.file, else <java.io.tmpdir>/<plug-in id>.trace.log. The console stays quiet.
 */
package com.ibm.rational.test.lm.logging;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class RlmTracer implements ITracer {

	private final Logger logger;

	private RlmTracer(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Returns the tracer of a plug-in; its file is opened on the first call for that plug-in and
	 * written out when the program ends (java.util.logging closes its handlers then).
	 */
	public static synchronized ITracer getTracer(String pluginId) {
		Logger logger = Logger.getLogger(pluginId);
		if (logger.getHandlers().length == 0) {
			File file = new File(System.getProperty("rlm.trace.file",
					new File(System.getProperty("java.io.tmpdir"), pluginId + ".trace.log").getPath()));
			try {
				StreamHandler handler = new StreamHandler(
						new BufferedOutputStream(new FileOutputStream(file)), new SimpleFormatter());
				handler.setLevel(Level.FINE);
				logger.addHandler(handler);
				logger.setUseParentHandlers(false);
				logger.setLevel(Level.FINE);
			} catch (IOException e) {
				// the file cannot be written: traces follow java.util.logging's own settings
			}
		}
		return new RlmTracer(logger);
	}

	public void trace(Class<?> c, String method, String msg) {
		logger.logp(Level.FINE, c.getName(), method, msg);
	}

	public void trace(Class<?> c, String method, String msg, Throwable t) {
		logger.logp(Level.FINE, c.getName(), method, msg, t);
	}
}
