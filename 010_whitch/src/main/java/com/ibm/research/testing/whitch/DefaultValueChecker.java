package com.ibm.research.testing.whitch;

/**
 * A value checker that verifies all the values.
 */
public class DefaultValueChecker implements ValueChecker {
	
	/**
	 * Check for don' cares
	 */
	public boolean checkDontCare(Object value) {
		// Every value is accepted as a don't care.
		return true;
	}
	
	/**
	 * Check for legal values
	 */
	public boolean checkValue(Object value) {
		return true;
	}

	/**
	 * Check for values that can be istanciated.
	 */
	public void checkAdd(Object value) throws ValueException {
	}
	
	/**
	 * Check for values that can be deleted.
	 */
	public void checkRemove(Object value) throws ValueException {
	}
	
	/**
	 * Check for values that can be sets as legal value and is not Don't Care.
	 */
	public boolean check(Object value){
		return true;
	}
}
