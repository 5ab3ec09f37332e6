package com.ibm.research.testing.whitch;

/**
 * Decides which values an attribute may take, be given and lose.
 */
public interface ValueChecker {

	boolean checkDontCare(Object value);

	boolean checkValue(Object value);

	void checkAdd(Object value) throws ValueException;

	void checkRemove(Object value) throws ValueException;

	boolean check(Object value);
}
