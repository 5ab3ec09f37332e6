package com.ibm.watson.pm.util.parsing;

/**
 * Builds one instance from the arguments of a parsed specification.
 *
 * @param <T> the instance type
 * @param <E> the exception the factory throws for arguments it cannot use
 */
public interface IParsableInstanceFactory<T, E extends Exception> {

	/**
	 * @param args the trimmed arguments, or null when the specification gave none
	 */
	T initializeFromArguments(String[] args) throws E;
}
