package com.ibm.research.testing.whitch.builder;

import com.ibm.research.testing.whitch.StatisticalTuples;

import java.util.List;

/**
 * Builds a test suite from the arguments ("profile", "interaction level", ...).
 */
public interface Builder {

	String getName();

	StatisticalTuples build(BuilderArguments arguments) throws BuilderException;

	/**
	 * Returns the classes of the GUI controllers that this builder needs (BuilderSpecificGuiController).
	 */
	List getBuilderControllers();
}
