package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.builder.BuilderException;

/**
 * Base class for OA building exceptions
 *
 */
 
public class OAException extends BuilderException {

/**
 * Extends BuilderException, so it propagates through Builder.build.
 */
public OAException(String s) {
	super(s);
}

}; // end of class OAException
