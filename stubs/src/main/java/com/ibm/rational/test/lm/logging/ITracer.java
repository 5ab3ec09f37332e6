/*
 * Stand-in for the tracer interface of the outside logging library com.ibm.rational.test.lm.logging,
 * which no registry serves. Only the members that WHITCH (010_whitch) calls.
 */
package com.ibm.rational.test.lm.logging;

/**
 * Receives trace messages of one plug-in, each with the class and method it comes from.
 */
public interface ITracer {

	void trace(Class<?> c, String method, String msg);

	void trace(Class<?> c, String method, String msg, Throwable t);
}
